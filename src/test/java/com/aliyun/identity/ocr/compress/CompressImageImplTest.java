/*
 * Tests CompressImageImpl end to end: a noisy picture must come out under a 40 KB limit and still
 * decode, and a missing source must report failure.
 */
package com.aliyun.identity.ocr.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CompressImageImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Slots for the success callback's source and output paths and for the failure callback's
     * output path.
     */
    private final String[] result = new String[3];

    /**
     * The assertions read result right after compress(), so they rely on the listener having been
     * called by then.
     */
    private void compress(String path, int maxSize) {
        CompressImageImpl.of(context, new CompressConfig.Builder().setMaxSize(maxSize).create(), path,
                new CompressImage.CompressListener() {
                    @Override
                    public void onCompressSuccess(String from, String to) {
                        result[0] = from;
                        result[1] = to;
                    }

                    @Override
                    public void onCompressFailed(String from, String to) {
                        result[2] = to;
                    }
                }).compress();
    }

    @Test
    public void pictureIsWrittenUnderTheMaxSize() throws Exception {
        int[] noise = new int[800 * 600];
        // Random noise with a fixed seed makes a PNG that compresses poorly yet is the same on
        // every run, so the size limit is really put to work.
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        File source = new File(context.getCacheDir(), "noise.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(noise, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The limit is 40 * 1024 = 40960 bytes, which is checked against the written file's
        // length.
        compress(source.getPath(), 40 * 1024);
        assertEquals(source.getPath(), result[0]);
        File written = new File(result[1]);
        assertTrue(written.length() <= 40 * 1024);
        assertNotNull(BitmapFactory.decodeFile(written.getPath()));

        compress(new File(context.getCacheDir(), "missing.jpg").getPath(), 40 * 1024);
        assertNotNull(result[2]);
    }
}
