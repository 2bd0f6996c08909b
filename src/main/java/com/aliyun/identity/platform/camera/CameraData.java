package com.aliyun.identity.platform.camera;

import java.nio.ByteBuffer;

/**
 * One preview frame from the camera: its NV21 bytes, the preview size and the angle that turns it
 * upright.
 */
public class CameraData {
    /**
     * NV21 bytes of the unrotated frame. Width and height are as the camera sends them, before
     * rotateAngle.
     */
    private final ByteBuffer colorData;
    private final int previewWidth;
    private final int previewHeight;
    /**
     * Degrees from the camera's orientation: 0, 90, 180 or 270.
     */
    private final int rotateAngle;

    public CameraData(ByteBuffer colorData, int previewWidth, int previewHeight, int rotateAngle) {
        this.colorData = colorData;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.rotateAngle = rotateAngle;
    }

    public ByteBuffer getColorData() {
        return colorData;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }
}
