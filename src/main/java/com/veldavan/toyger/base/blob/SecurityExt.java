package com.veldavan.toyger.base.blob;

import android.util.Log;

import java.util.Map;

/**
 * Log points of the device-risk bridge.
 */
public class SecurityExt {

    private static final String TAG = "SecurityExt";

    /**
     * Logs that the action {@code via} ran, with its extra values when there are any.
     */
    public static void logPoint(int via, Map<String, String> extInfos) {
        // A null map leaves out the ext part, but an empty map still adds it.
        Log.i(TAG, "action=" + via + (extInfos == null ? "" : " ext=" + extInfos));
    }
}
