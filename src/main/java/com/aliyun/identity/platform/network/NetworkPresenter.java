/*
 * Builds a JSON request for the OCR endpoint and posts it with HttpURLConnection, on the caller's
 * thread or on a new named thread. The outcome reaches one IdentityOcrCallback method. onError is
 * called when an IOException stops the exchange, onSuccess for status 200, and onServerError for
 * any other status, with the response text as the message.
 */
package com.aliyun.identity.platform.network;

import android.graphics.Bitmap;
import android.util.Base64;

import com.aliyun.identity.face.utils.InputStreamUtils;
import com.aliyun.identity.platform.IdentityInnerParams;
import com.aliyun.identity.platform.utils.MiscUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the identity service.
 */
public class NetworkPresenter {
    /**
     * This code goes to onError for every IOException, with the exception's text as the message.
     */
    public static final String CODE_NETWORK_ERROR = "NETWORK_ERROR";

    /**
     * Asks the OCR endpoint (IdentityInnerParams.OCR_SERVER_URL) to read one side of the card: the
     * picture uploaded under fileName, or, with isFullImage, the picture itself.
     *
     * @param sync run on the calling thread instead of a thread of its own
     */
    public static void ocrSmartDevice(String certifyId, String fileName, String sideType, Bitmap bitmap,
                                      boolean sync, boolean isFullImage, IdentityOcrCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("certifyId", certifyId);
        request.addProperty("side", sideType);
        request.addProperty("ossFileName", fileName);
        // Without isFullImage, only the uploaded file name identifies the picture, and bitmap is
        // not read.
        if (isFullImage) {
            byte[] picture = MiscUtil.bitmap2Bytes(bitmap);
            // A null bitmap gives a null image property instead of failing the request.
            request.addProperty("image", picture == null ? null : Base64.encodeToString(picture, Base64.NO_WRAP));
        }
        // The body is turned into text here, so the post sends the request exactly as built above.
        Runnable post = () -> post(IdentityInnerParams.OCR_SERVER_URL, request.toString(), callback);
        if (sync) {
            post.run();
        } else {
            // In asynchronous mode the method returns at once. The callbacks then run on the
            // identity-ocr thread, not on the caller's thread.
            new Thread(post, "identity-ocr").start();
        }
    }

    private static void post(String url, String body, IdentityOcrCallback callback) {
        int status;
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. For example, a 201
            // is read from the input stream but is still reported through onServerError as "201".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null, which gives an empty answer.
            answer = in == null ? "" : InputStreamUtils.input2String(in);
            InputStreamUtils.close(in);
            connection.disconnect();
        } catch (IOException e) {
            callback.onError(CODE_NETWORK_ERROR, e.toString());
            return;
        }
        if (status == HttpURLConnection.HTTP_OK) {
            callback.onSuccess(answer);
        } else {
            callback.onServerError(String.valueOf(status), answer);
        }
    }
}
