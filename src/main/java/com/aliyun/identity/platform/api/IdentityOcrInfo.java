package com.aliyun.identity.platform.api;

import com.aliyun.identity.platform.model.IDCardOcrResult;

/**
 * The OCR result of one page of the document.
 */
public class IdentityOcrInfo {
    /**
     * May be null; readers check it and its ocrInfo map first.
     */
    public IDCardOcrResult ocrResult;
}
