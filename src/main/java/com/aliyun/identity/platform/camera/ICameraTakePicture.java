package com.aliyun.identity.platform.camera;

import android.graphics.Bitmap;

/**
 * CameraSurfaceView also calls this with null when no camera is open.
 */
public interface ICameraTakePicture {
    /**
     * @param bitmap the taken picture turned upright, or null when it could not be decoded
     */
    void onTakenPicture(Bitmap bitmap);
}
