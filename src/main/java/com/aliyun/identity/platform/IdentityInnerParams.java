package com.aliyun.identity.platform;

/**
 * Settings of the verification screens.
 */
public class IdentityInnerParams {
    // Show the OCR result screen for the card type before going on
    public static boolean ENABLE_SHOW_OCR_RESULT = false;
    // Show the album button on the scan screen
    public static boolean ENABLE_SHOW_ALBUM_ICON = true;
    // Failures allowed before the scan ends with the time-out box
    public static int MAX_ERROR_TIMES = 3;
    // Idle time on a page before the time-out dialog, in DURATION_TIME_UNIT
    public static long CARD_OCR_TIME_OUT_PERIOD = 20;
    /**
     * Multiplier for the time-out period: 20 * 1000 = 20000 ms.
     */
    public static long DURATION_TIME_UNIT = 1000L;
    // Address of the identity service's OCR endpoint
    public static String OCR_SERVER_URL = null;
}
