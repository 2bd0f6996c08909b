/*
 * Decodes a picture file and re-encodes it as JPEG until the bytes fit the maximum in
 * CompressConfig. It then writes them to a new file in the app cache folder and reports the
 * outcome to the listener. compress runs on the calling thread and calls one listener method per
 * run. It passes the source path as from, and either the written file's path or a failure reason
 * as to.
 */
package com.aliyun.identity.ocr.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture as a JPEG under the configured size into the cache folder: lowers the quality
 * first, then halves the picture until it fits.
 */
public class CompressImageImpl implements CompressImage {
    private final Context context;
    private final CompressConfig config;
    private final String path;
    private final CompressListener listener;

    private CompressImageImpl(Context context, CompressConfig config, String path, CompressListener listener) {
        this.context = context;
        this.config = config;
        this.path = path;
        this.listener = listener;
    }

    public static CompressImage of(Context context, CompressConfig config, String path, CompressListener listener) {
        return new CompressImageImpl(context, config, path, listener);
    }

    @Override
    public void compress() {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            listener.onCompressFailed(path, "cannot decode " + path);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality steps down 90, 70, 50, 30. Once it reaches 30 or below, each further pass halves
        // both sides instead and keeps quality 30, so 4000x3000 becomes 2000x1500.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > config.getMaxSize()) {
            if (quality > 30) {
                quality -= 20;
            } else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            } else {
                // A side of 1 pixel cannot be halved further, so the last encoding is written even
                // if it is still over the limit.
                break;
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The name carries System.nanoTime, so repeated calls write separate files.
        File file = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        } catch (IOException e) {
            listener.onCompressFailed(path, e.toString());
            return;
        }
        listener.onCompressSuccess(path, file.getAbsolutePath());
    }
}
