package com.alipay.deviceid;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the optional device-token client that SgomInfoManager.initEnv loads by name. It has
 * only the members that SgomInfoManager looks up; the token is made from the call's input.
 */
public class APDeviceTokenClient {

    private static APDeviceTokenClient instance;
    private final String packageName;
    private String token;

    private APDeviceTokenClient(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized APDeviceTokenClient getInstance(Context context) {
        if (instance == null) {
            instance = new APDeviceTokenClient(context);
        }
        return instance;
    }

    public interface InitResultListener {
        void onResult(String token, int code);
    }

    public static class TokenResult {
        public String apdidToken;
    }

    public void initToken(String appName, String appKey, Map<String, String> extInfos, InitResultListener listener) {
        token = appName + ":" + packageName + ":" + Integer.toHexString((appKey + extInfos).hashCode());
        if (listener != null) {
            listener.onResult(token, 0);
        }
    }

    public void updateToken(String appName, String appKey, Map<String, String> extInfos, InitResultListener listener) {
        initToken(appName, appKey, extInfos, listener);
    }

    public TokenResult getTokenResult() {
        TokenResult result = new TokenResult();
        result.apdidToken = token;
        return result;
    }
}
