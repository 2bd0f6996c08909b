package com.aliyun.identity.ocr.compress;

public interface CompressImage {

    /**
     * The result comes through CompressListener, not as a return value.
     */
    void compress();

    interface CompressListener {
        /**
         * @param from the source picture's path
         * @param to   the written picture's path
         */
        void onCompressSuccess(String from, String to);

        /**
         * @param from the source picture's path
         * @param to   why it failed
         */
        void onCompressFailed(String from, String to);
    }
}
