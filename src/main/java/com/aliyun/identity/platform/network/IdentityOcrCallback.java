package com.aliyun.identity.platform.network;

/**
 * Exactly one method is called per request, on the thread that sent it.
 */
public interface IdentityOcrCallback {
    /**
     * The endpoint answered 200 with this body.
     */
    void onSuccess(String jsonStr);

    /**
     * The endpoint could not be reached.
     */
    void onError(String code, String msg);

    /**
     * The endpoint answered with another status.
     */
    void onServerError(String code, String msg);
}
