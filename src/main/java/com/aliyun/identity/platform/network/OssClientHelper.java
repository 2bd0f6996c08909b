/*
 * Collects pictures into a batch on a shared instance, then uploads the batch with signed HTTP PUT
 * requests, one file after another, on a single background thread. Callers run init, add files
 * with addUploadFile, and then call startUploadFiles. The listener hears one success or error per
 * file, in batch order, and finally onFinish. Each request carries a Date header and an
 * Authorization value built from the access key id and an HMAC-SHA1 signature over the method,
 * content type, date, optional token header and bucket path. File names are also recorded by
 * index, independently of batches, for getUploadFileName.
 */
package com.aliyun.identity.platform.network;

import android.content.Context;
import android.util.Base64;

import com.aliyun.identity.face.utils.InputStreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a batch of pictures to the session's object store.
 */
public class OssClientHelper {
    /**
     * This value is sent as the Content-Type header and repeated in the signed text, so the two
     * must stay the same. Every file is labelled JPEG whatever its bytes hold.
     */
    private static final String CONTENT_TYPE = "image/jpeg";
    /**
     * Single shared instance. The list and the map are guarded by its monitor in the synchronized
     * methods.
     */
    private static final OssClientHelper instance = new OssClientHelper();

    /**
     * Both per-file calls and onFinish run on the upload thread, not on the caller's thread.
     */
    public interface OssClientUploadListener {
        boolean onUploadSuccess(int idx, String bucketName, String fileName);

        boolean onUploadError(int idx, String bucketName, String fileName, String errMsg);

        void onFinish(int uploadCnt, int successCnt);
    }

    /**
     * One queued upload. The data array is kept by reference, so the caller must not change it
     * before the upload runs.
     */
    private static class UploadFile {
        final int idx;
        final String bucketName;
        final String fileName;
        final byte[] data;

        UploadFile(int idx, String bucketName, String fileName, byte[] data) {
            this.idx = idx;
            this.bucketName = bucketName;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final List<UploadFile> uploadFiles = new ArrayList<>();
    // Kept across batches, so that a retry finds the name of the file it sends again
    private final Map<Integer, String> uploadFileNames = new HashMap<>();

    public static OssClientHelper getInstance() {
        return instance;
    }

    /**
     * Starts a new batch.
     */
    public synchronized void init() {
        // Only the batch list is emptied. Names from earlier batches stay in uploadFileNames until
        // a new add with the same idx replaces them.
        uploadFiles.clear();
    }

    public synchronized void addUploadFile(int idx, String bucketName, String fileName, byte[] data) {
        uploadFiles.add(new UploadFile(idx, bucketName, fileName, data));
        // Adding the same idx twice queues two uploads but keeps only the last name.
        uploadFileNames.put(idx, fileName);
    }

    public synchronized String getUploadFileName(int idx) {
        // Returns null when no file with this idx has been added since the instance was created.
        return uploadFileNames.get(idx);
    }

    /**
     * PUTs each file of the batch to endpoint/bucket/name on a thread of its own, reports each file,
     * then the count of files and of successes.
     */
    public void startUploadFiles(Context context, String endpoint, String accessKeyId, String accessKeySecret,
                                 String securityToken, OssClientUploadListener listener) {
        List<UploadFile> batch;
        synchronized (this) {
            // The list is copied under the lock, so files added, or an init run, after this point
            // do not change the batch already started.
            batch = new ArrayList<>(uploadFiles);
        }
        new Thread(() -> {
            int successCnt = 0;
            for (UploadFile file : batch) {
                // Each file's failure is caught separately, so the later files are still tried.
                try {
                    put(endpoint, accessKeyId, accessKeySecret, securityToken, file);
                    listener.onUploadSuccess(file.idx, file.bucketName, file.fileName);
                    successCnt++;
                } catch (Exception e) {
                    listener.onUploadError(file.idx, file.bucketName, file.fileName, e.getMessage());
                }
            }
            // For example, three files with one rejected give onFinish(3, 2), and an empty batch
            // gives onFinish(0, 0).
            listener.onFinish(batch.size(), successCnt);
        }, "identity-oss").start();
    }

    private static void put(String endpoint, String accessKeyId, String accessKeySecret, String securityToken,
                            UploadFile file) throws Exception {
        String resource = "/" + file.bucketName + "/" + file.fileName;
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. GMT and
        // the US locale give the fixed English form used by the Date header.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // With a token, its header line becomes part of the signed text. Without one, the line is
        // left out and no token header is sent.
        String tokenHeader = securityToken == null ? "" : "x-oss-security-token:" + securityToken + "\n";

        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + resource).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // Declaring the exact length lets the body stream out without first being buffered whole.
        connection.setFixedLengthStreamingMode(file.data.length);
        connection.setRequestProperty("Content-Type", CONTENT_TYPE);
        connection.setRequestProperty("Date", date);
        if (securityToken != null) {
            connection.setRequestProperty("x-oss-security-token", securityToken);
        }
        // The signed text must match the sent headers value for value: the method, an empty line,
        // the content type, the same date string, the token line if any, then the bucket path.
        connection.setRequestProperty("Authorization", "OSS " + accessKeyId + ":"
                + sign(accessKeySecret, "PUT\n\n" + CONTENT_TYPE + "\n" + date + "\n" + tokenHeader + resource));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(file.data);
        }
        int status = connection.getResponseCode();
        // Any status other than 200 becomes an IOException such as "HTTP 403 <body>", and its
        // message reaches onUploadError.
        if (status != HttpURLConnection.HTTP_OK) {
            String message = connection.getErrorStream() == null ? "" : InputStreamUtils.input2String(connection.getErrorStream());
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + message);
        }
        // The success body is not needed; it is only closed.
        InputStreamUtils.close(connection.getInputStream());
        connection.disconnect();
    }

    /**
     * The store's signature: base64 of the HMAC-SHA1 of the request's canonical text.
     */
    private static String sign(String accessKeySecret, String stringToSign) throws Exception {
        // The key is the UTF-8 bytes of the access key secret. The result is base64 without line
        // breaks, so it fits in one header value.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
