package com.aliyun.identity.platform.utils;

import java.io.Closeable;

public class MiscUtil {

    /**
     * Closes the stream, ignoring a null one and any error on close.
     */
    public static void safeClose(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }
}
