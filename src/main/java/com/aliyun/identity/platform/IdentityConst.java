/*
 * Groups the string constants that pass between the session's starter and its screens. Because
 * values equal their names, a code can be logged and compared as plain text.
 */
package com.aliyun.identity.platform;

/**
 * The names shared with the session's starter: card types, product types and result codes. Each
 * value is its own name.
 */
public class IdentityConst {

    public static class CardType {
        public static final String CT_CHINESE_MAINLAND_CARD = "CT_CHINESE_MAINLAND_CARD";
        public static final String CT_HK_OLD_IDCARD = "CT_HK_OLD_IDCARD";
        public static final String CT_HK_NEW_IDCARD = "CT_HK_NEW_IDCARD";
        public static final String CT_GOTO_HK_MACAO_CARD = "CT_GOTO_HK_MACAO_CARD";
        public static final String CT_GOTO_MAINLAND_CARD = "CT_GOTO_MAINLAND_CARD";
        public static final String CT_PASSPORT = "CT_PASSPORT";
        public static final String CT_MACAO_IDCARD = "CT_MACAO_IDCARD";
        public static final String CT_TAIWAN_IDCARD = "CT_TAIWAN_IDCARD";
    }

    /**
     * OcrResultBaseActivity.onConfirm checks these: PT_ID_OCR goes to FinalVerifyActivity, PT_EKYC
     * goes to the face step, and any other value only closes the screen.
     */
    public static class ProductType {
        public static final String PT_ID_OCR = "PT_ID_OCR";
        public static final String PT_EKYC = "PT_EKYC";
    }

    /**
     * These codes go to IdentityCenter.sendResAndExit and on to the starter's callback. For
     * example, the back key on the result screen sends CODE_USER_BACK, and that screen's timer
     * sends CODE_OCR_SDK_MAX_TIME_OUT.
     */
    public static class CodeConstants {
        public static final String CODE_SUCCESS = "CODE_SUCCESS";
        public static final String CODE_USER_BACK = "CODE_USER_BACK";
        public static final String CODE_OUT_TIME = "CODE_OUT_TIME";
        public static final String CODE_NETWORK_ERROR = "CODE_NETWORK_ERROR";
        public static final String CODE_MISS_KEY_INFO = "CODE_MISS_KEY_INFO";
        public static final String CODE_OCR_SDK_MAX_TIME_OUT = "CODE_OCR_SDK_MAX_TIME_OUT";
        public static final String CODE_OCR_ID_TYPE_ERROR = "CODE_OCR_ID_TYPE_ERROR";
    }
}
