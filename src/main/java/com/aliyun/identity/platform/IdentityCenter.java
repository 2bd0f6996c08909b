/*
 * Holds one verification session's state as a process-wide singleton. It keeps what the starter
 * set up: certify id, document type, product code, object-store config, picture widths and the
 * result callback. It also keeps what the scan pages produced: per-page OCR results, card crops,
 * full pictures and uploaded file names. Screens read and write this state through getInstance.
 * sendResAndExit ends the session by swapping in a fresh, empty instance before calling the
 * callback, so later reads see only defaults. Only that swap is locked; the fields themselves are
 * plain and unsynchronized.
 */
package com.aliyun.identity.platform;

import android.graphics.Bitmap;

import com.aliyun.identity.platform.api.IdentityOcrInfo;
import com.aliyun.identity.platform.config.OSSConfig;

/**
 * The one verification session: what its starter set up, and what the scan pages found.
 */
public class IdentityCenter {

    /**
     * Receives the session's result code when the session ends.
     */
    public interface IdentityResultCallback {
        void onResult(String code);
    }

    /**
     * Not final, because sendResAndExit replaces it. getInstance and the swap both lock on the
     * class, so a caller gets either the old session or the new one.
     */
    private static IdentityCenter instance = new IdentityCenter();

    /**
     * Each new session starts this at 1 again, because the swap creates a new instance.
     */
    public int docPageTotalNum = 1;

    private IdentityResultCallback resultCallback;
    private String certifyId;
    private String docType;
    private String productCode;
    private OSSConfig ossConfig;
    private float pictureMaxWidth;
    private float oriPicMaxWidth;

    private IdentityOcrInfo ocrInfo;
    private IdentityOcrInfo ocrIdCardFront;
    private IdentityOcrInfo ocrIdCardBack;
    private Bitmap ocrIdCardFrontRoiBitmap;
    private Bitmap ocrIdCardFrontFullBitmap;
    private Bitmap ocrIdCardBackRoiBitmap;
    private Bitmap ocrIdCardBackFullBitmap;
    private String ocrIdCardFrontOss;
    private String ocrIdCardBackOss;
    private String ocrIdCardOriginOss;
    // Stays true unless an origin upload fails
    private boolean ocrIdCardOriginOssSucceed = true;
    private boolean albumPhotoSuccess;

    public static synchronized IdentityCenter getInstance() {
        return instance;
    }

    /**
     * Hands the code to the starter's callback and ends the session.
     */
    public void sendResAndExit(String code) {
        // The callback is read before the swap because the new instance has none. Calling it
        // outside the lock means the starter's code never runs while the class lock is held.
        IdentityResultCallback callback = resultCallback;
        synchronized (IdentityCenter.class) {
            // Only the current session replaces itself. A stale instance that calls this leaves
            // the newer session in place but still delivers its code to its own callback.
            if (instance == this) {
                instance = new IdentityCenter();
            }
        }
        if (callback != null) {
            callback.onResult(code);
        }
    }

    public void setResultCallback(IdentityResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public String getCertifyId() {
        return certifyId;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public OSSConfig getOssConfig() {
        return ossConfig;
    }

    public void setOssConfig(OSSConfig ossConfig) {
        this.ossConfig = ossConfig;
    }

    public float getPictureMaxWidth() {
        return pictureMaxWidth;
    }

    public void setPictureMaxWidth(float pictureMaxWidth) {
        this.pictureMaxWidth = pictureMaxWidth;
    }

    public float getOriPicMaxWidth() {
        return oriPicMaxWidth;
    }

    public void setOriPicMaxWidth(float oriPicMaxWidth) {
        this.oriPicMaxWidth = oriPicMaxWidth;
    }

    public void setOcrInfo(IdentityOcrInfo ocrInfo) {
        this.ocrInfo = ocrInfo;
    }

    public IdentityOcrInfo getOcrIdCardFront() {
        return ocrIdCardFront;
    }

    public void setOcrIdCardFront(IdentityOcrInfo ocrIdCardFront) {
        this.ocrIdCardFront = ocrIdCardFront;
    }

    public IdentityOcrInfo getOcrIdCardBack() {
        return ocrIdCardBack;
    }

    public void setOcrIdCardBack(IdentityOcrInfo ocrIdCardBack) {
        this.ocrIdCardBack = ocrIdCardBack;
    }

    public Bitmap getOcrIdCardFrontRoiBitmap() {
        return ocrIdCardFrontRoiBitmap;
    }

    public void setOcrIdCardFrontRoiBitmap(Bitmap bitmap) {
        this.ocrIdCardFrontRoiBitmap = bitmap;
    }

    public void setOcrIdCardFrontFullBitmap(Bitmap bitmap) {
        this.ocrIdCardFrontFullBitmap = bitmap;
    }

    public Bitmap getOcrIdCardBackRoiBitmap() {
        return ocrIdCardBackRoiBitmap;
    }

    public void setOcrIdCardBackRoiBitmap(Bitmap bitmap) {
        this.ocrIdCardBackRoiBitmap = bitmap;
    }

    public void setOcrIdCardBackFullBitmap(Bitmap bitmap) {
        this.ocrIdCardBackFullBitmap = bitmap;
    }

    public String getOcrIdCardFrontOss() {
        return ocrIdCardFrontOss;
    }

    public void setOcrIdCardFrontOss(String fileName) {
        this.ocrIdCardFrontOss = fileName;
    }

    public String getOcrIdCardBackOss() {
        return ocrIdCardBackOss;
    }

    public void setOcrIdCardBackOss(String fileName) {
        this.ocrIdCardBackOss = fileName;
    }

    public String getOcrIdCardOriginOss() {
        return ocrIdCardOriginOss;
    }

    /**
     * A failed upload clears the flag but keeps the earlier name. For example, ("a.jpg", true)
     * then ("b.jpg", false) leaves the name "a.jpg" and the flag false.
     */
    public void setOcrIdCardOriginOss(String fileName, boolean succeed) {
        if (succeed) {
            this.ocrIdCardOriginOss = fileName;
        }
        this.ocrIdCardOriginOssSucceed = succeed;
    }

    public boolean getOcrIdCardOriginOssSucceed() {
        return ocrIdCardOriginOssSucceed;
    }

    public boolean isAlbumPhotoSuccess() {
        return albumPhotoSuccess;
    }

    public void setAlbumPhotoSuccess(boolean albumPhotoSuccess) {
        this.albumPhotoSuccess = albumPhotoSuccess;
    }
}
