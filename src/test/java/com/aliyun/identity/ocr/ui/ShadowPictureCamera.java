package com.aliyun.identity.ocr.ui;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device: takePicture hands the jpeg callback the picture that the test put in front
 * of the lens (Robolectric's own camera hands empty bytes).
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    /**
     * Static, so it carries over between tests until replaced; it stays empty until a test sets
     * it.
     */
    static byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    /**
     * Ignores the shutter and raw callbacks and calls the jpeg callback synchronously, so the
     * picture arrives before takePicture returns.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(picture, camera);
    }
}
