package com.alipay.alipaysecuritysdk.face;

import android.content.Context;

/**
 * Stand-in for the optional face-shield security SDK that SgomInfoManager.initEnv loads by name:
 * it supports face shield and has one of the two init forms of the "mpaas" channel.
 */
public class APSecuritySdk {

    public static boolean isSupportFaceShield() {
        return true;
    }

    public static void init(Context context, String appKey) {
    }
}
