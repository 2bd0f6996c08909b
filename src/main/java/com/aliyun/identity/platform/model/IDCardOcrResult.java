/*
 * Holds the OCR endpoint's answer. Each is-check compares one constant with code through the
 * constant's equals. So a null code makes all four checks false, and a code outside the four
 * constants matches none of them.
 */
package com.aliyun.identity.platform.model;

import java.util.Map;

/**
 * The OCR endpoint's answer: a result code, its message and the fields read from the card.
 */
public class IDCardOcrResult {
    public static final String CODE_SUCCESS = "Success";
    public static final String CODE_TYPE_ERROR = "DocTypeError";
    public static final String CODE_OCR_ERROR = "OcrError";
    public static final String CODE_POOR_QUALITY = "PoorQuality";

    /**
     * ocrInfo is meaningful only alongside the code; nothing here checks it against isOCRSuccess.
     */
    public String code;
    public String message;
    public Map<String, String> ocrInfo;

    public boolean isOCRSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public boolean isOCRTypeError() {
        return CODE_TYPE_ERROR.equals(code);
    }

    public boolean isOCRError() {
        return CODE_OCR_ERROR.equals(code);
    }

    public boolean isOCRPictureQualityNotGood() {
        return CODE_POOR_QUALITY.equals(code);
    }
}
