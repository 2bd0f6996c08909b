package com.aliyun.identity.ocr.compress;

/**
 * How a picture is compressed: the largest size of the written file, in bytes.
 */
public class CompressConfig {
    private final int maxSize;

    private CompressConfig(Builder builder) {
        maxSize = builder.maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        /**
         * Used when setMaxSize is not called: 200 * 1024 = 204800 bytes.
         */
        private int maxSize = 200 * 1024;

        /**
         * Not checked: zero or less makes the compressor shrink as far as it can.
         */
        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(this);
        }
    }
}
