/*
 * Events that CameraSurfaceView sends its owner: preview frames, the upright preview size, surface
 * lifecycle changes and error codes.
 */
package com.aliyun.identity.platform.camera;

public interface ICameraCallback {
    void onPreviewFrame(CameraData cameraData);

    void onSurfaceChanged(double previewWidth, double previewHeight);

    void onSurfaceCreated();

    void onSurfaceDestroyed();

    void onError(int errorCode);
}
