/*
 * Replaces YuvImage.compressToJpeg in tests. It converts each NV21 pixel to RGB in plain Java,
 * crops to the requested rectangle, and compresses the result with Bitmap's JPEG encoder.
 */
package com.aliyun.identity.face.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The device's JPEG encoder for NV21 frames, which Robolectric lacks (its YuvImage.compressToJpeg
 * is a native call that answers false): converts the frame to ARGB and compresses it as JPEG.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        byte[] yuv = realImage.getYuvData();
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xff;
                // NV21 keeps one V,U pair for each 2 by 2 block after the width*height luma bytes;
                // for width 32 and height 16, pixel (5, 3) uses index 512 + 32 + 4 = 548.
                int uv = width * height + (j / 2) * width + (i / 2) * 2;
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                // These are the usual YUV to RGB weights, and each channel is clamped to 0..255 so
                // the shifts below stay within their own byte.
                int r = clamp(y + 1.402 * v);
                int g = clamp(y - 0.344 * u - 0.714 * v);
                int b = clamp(y + 1.772 * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // The crop uses the rectangle's own left, top, width and height.
        Bitmap part = Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
        return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
