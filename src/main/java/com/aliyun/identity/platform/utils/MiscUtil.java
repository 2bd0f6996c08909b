package com.aliyun.identity.platform.utils;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.util.UUID;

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

    /**
     * @return the object read from the JSON text, or null when the text is not such an object
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        try {
            // Malformed JSON or a type mismatch is caught here. Null text also yields null.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts out the part of the picture that the rectangle gives in fractions of its width and height.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rect) {
        if (bitmap == null) {
            return null;
        }
        // The rectangle is given in fractions from 0 to 1, and values outside are clamped.
        // Example: width 1000, left 0.1 and right 0.6 give a crop 500 wide starting at 100.
        int left = clamp((int) (rect.left * bitmap.getWidth()), 0, bitmap.getWidth() - 1);
        int top = clamp((int) (rect.top * bitmap.getHeight()), 0, bitmap.getHeight() - 1);
        // Keeping right at least left + 1 means even an empty or inverted rectangle gives a crop
        // at least one pixel wide and one pixel high.
        int right = clamp((int) (rect.right * bitmap.getWidth()), left + 1, bitmap.getWidth());
        int bottom = clamp((int) (rect.bottom * bitmap.getHeight()), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * Scales the picture down to maxWidth, keeping its ratio; a narrower picture is kept as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Example: a 2000x1500 picture with maxWidth 1000 becomes 1000x750. The height never falls
        // below 1.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * @return the picture as JPEG, or null for no picture
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * @return a new object name on each call: the prefix, the file type, a random part and the extension
     */
    public static String genOssFileName(String prefix, String type, String ext) {
        // With its dashes removed, the random part is 32 hex digits, e.g. prefix + type + "_" + 32
        // hex + ".jpg".
        return prefix + type + "_" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
    }

    private static int clamp(int value, int min, int max) {
        // When min exceeds max, min wins.
        return Math.max(min, Math.min(max, value));
    }
}
