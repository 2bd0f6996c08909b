/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.aliyun.identity.platform.log;

import android.util.Log;

public class xLogger {
    private static final String TAG = "IdentityOcr";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
