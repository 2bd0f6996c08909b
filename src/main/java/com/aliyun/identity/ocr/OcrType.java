package com.aliyun.identity.ocr;

/**
 * The page of the document being scanned.
 */
public enum OcrType {
    /**
     * Two pages only, matching the front and back results kept in IdentityCenter.
     */
    OT_PHOTO_FRONT,
    OT_PHOTO_BACK
}
