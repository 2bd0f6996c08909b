package com.aliyun.identity.face;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the face-verification step that CardScanActivity.startFace loads by name. The face
 * step is an engine on the camera that this project does not hold; this only says it was started.
 */
public class IdentityFaceApi {

    public static boolean start(Context context, boolean isAutoLaunch) {
        Log.i("IdentityFaceApi", "face step started, autoLaunch=" + isAutoLaunch);
        return true;
    }
}
