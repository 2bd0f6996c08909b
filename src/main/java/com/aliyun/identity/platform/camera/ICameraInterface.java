/*
 * Photo capture that CameraSurfaceView hands out only while its camera is open.
 */
package com.aliyun.identity.platform.camera;

public interface ICameraInterface {
    void takePhoto(ICameraTakePicture callback);
}
