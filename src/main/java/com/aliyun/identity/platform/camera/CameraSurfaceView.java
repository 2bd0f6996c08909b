/*
 * Wraps android.hardware.Camera in a SurfaceView. The owner calls init to open a camera and
 * setCameraCallback to listen. surfaceChanged then sets NV21 preview parameters, starts the
 * preview, streams each frame as CameraData and reports the upright preview size. takePhoto
 * captures a JPEG, turns and mirrors it, and restarts the preview. Errors from opening or preview
 * setup go to onError, or wait until a callback is set. After releaseCamera, takePhoto returns
 * null and surfaceChanged does nothing.
 */
package com.aliyun.identity.platform.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Camera preview over android.hardware.Camera: opens the back (or front) camera, previews into its
 * surface, and reports the preview size, the frames and the errors to its ICameraCallback.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ICameraInterface {
    /**
     * These codes are passed to ICameraCallback.onError. 0 stays free to mean that no error is
     * pending.
     */
    public static final int ERROR_OPEN_CAMERA = 1;
    public static final int ERROR_PREVIEW = 2;

    private Camera camera;
    private int cameraId;
    private int rotateAngle;
    private boolean mirror;
    private Point previewSize;
    private ICameraCallback cameraCallback;
    private int pendingError;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera.
     *
     * @param frontCamera the front camera instead of the back one
     * @param mirror      mirror the taken pictures
     * @param previewSize the preview size to ask for, or null for the camera's own
     */
    public void init(Context context, boolean frontCamera, boolean mirror, Point previewSize) {
        this.mirror = mirror;
        this.previewSize = previewSize;
        int facing = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If no camera faces the requested way, cameraId and rotateAngle keep their previous
        // values, so camera 0 is opened on first use.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                // This is the clockwise angle that makes the sensor image upright. It is used for
                // the display and to turn taken pictures.
                rotateAngle = info.orientation;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(rotateAngle);
        } catch (RuntimeException e) {
            camera = null;
            reportError(ERROR_OPEN_CAMERA);
        }
    }

    public void setCameraCallback(ICameraCallback callback) {
        this.cameraCallback = callback;
        // An error raised before any callback existed is replayed once a callback is set.
        if (pendingError != 0) {
            reportError(pendingError);
        }
    }

    public ICameraInterface getCameraInterface() {
        // Returns null when opening failed or after releaseCamera, which lets callers tell that no
        // camera is working.
        return camera != null ? this : null;
    }

    @Override
    public void takePhoto(ICameraTakePicture callback) {
        if (camera == null) {
            callback.onTakenPicture(null);
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (picture != null && (rotateAngle != 0 || mirror)) {
                Matrix matrix = new Matrix();
                // The picture is rotated first and then flipped horizontally, so the mirroring
                // applies to the upright picture. Passing filter true to createBitmap smooths the
                // turned result.
                matrix.postRotate(rotateAngle);
                if (mirror) {
                    matrix.postScale(-1, 1);
                }
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            }
            // taking a picture stops the preview
            cam.startPreview();
            callback.onTakenPicture(picture);
        });
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is dropped before stopping, so no frame reaches the callback
            // after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cameraCallback != null) {
            cameraCallback.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.x, previewSize.y);
            }
            camera.setParameters(parameters);
            // Read from the same Parameters object, so it is the requested size, or the camera's
            // own size when none was requested.
            Camera.Size size = parameters.getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> {
                if (cameraCallback != null) {
                    cameraCallback.onPreviewFrame(new CameraData(ByteBuffer.wrap(data), size.width, size.height, rotateAngle));
                }
            });
            camera.startPreview();
            if (cameraCallback != null) {
                // the preview turned upright, as it is shown
                boolean turned = rotateAngle % 180 != 0;
                // Example: a 1920x1080 preview with rotateAngle 90 is reported as 1080 wide by
                // 1920 high.
                cameraCallback.onSurfaceChanged(turned ? size.height : size.width, turned ? size.width : size.height);
            }
        } catch (Exception e) {
            // Any failure during setup, such as setParameters rejecting an unsupported size, is
            // reported as ERROR_PREVIEW.
            reportError(ERROR_PREVIEW);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        if (cameraCallback != null) {
            cameraCallback.onSurfaceDestroyed();
        }
    }

    private void reportError(int errorCode) {
        // kept until a callback is there to hear it
        pendingError = cameraCallback == null ? errorCode : 0;
        if (cameraCallback != null) {
            cameraCallback.onError(errorCode);
        }
    }
}
