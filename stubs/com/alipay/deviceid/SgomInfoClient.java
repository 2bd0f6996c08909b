package com.alipay.deviceid;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the optional risk-info client that SgomInfoManager.initEnv loads by name: the info
 * it returns is the action and the extra values it was given.
 */
public class SgomInfoClient {

    private static SgomInfoClient instance;

    public static synchronized SgomInfoClient getInstance(Context context) {
        if (instance == null) {
            instance = new SgomInfoClient();
        }
        return instance;
    }

    public static class SgomResult {
        public int resCode;
        public String resInfo;
    }

    public SgomResult updateSgomInfo(int via, Map<String, String> extInfos) {
        SgomResult result = new SgomResult();
        result.resCode = via < 0 ? 1 : 0;
        result.resInfo = "via=" + via + (extInfos == null ? "" : ";" + extInfos);
        return result;
    }
}
