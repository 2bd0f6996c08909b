/*
 * Checks MiscUtil's bitmap cropping and scaling, OSS file naming, and its null results for
 * unreadable JSON and a null bitmap.
 */
package com.aliyun.identity.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.aliyun.identity.platform.model.IDCardOcrResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscUtilTest {

    @Test
    public void cropTakesTheFractionsAndScaleKeepsTheRatio() {
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // The fractions are applied to the 400x200 size: x from 0.25 x 400 = 100 to 0.75 x 400 =
        // 300 gives 200. y runs from 0.5 x 200 = 100, and a bottom of 1.2 is cut at the edge,
        // giving a height of 100.
        Bitmap crop = MiscUtil.cropBitmap(picture, new RectF(0.25f, 0.5f, 0.75f, 1.2f));
        assertEquals(200, crop.getWidth());
        assertEquals(100, crop.getHeight());

        // 1000x500 scaled to 480 keeps the 2:1 ratio, giving 480x240; the 400x200 picture is
        // already within 480 and comes back as the same instance.
        Bitmap scaled = MiscUtil.scaleBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 480);
        assertEquals(480, scaled.getWidth());
        assertEquals(240, scaled.getHeight());
        assertSame(picture, MiscUtil.scaleBitmap(picture, 480));
    }

    @Test
    public void ossNamesAreNewOnEachCallAndBadJsonReadsAsNull() {
        // Names are prefix + tag + "_" + word characters + "." + extension, and two calls with the
        // same arguments differ.
        String name = MiscUtil.genOssFileName("certify/1/", "ocridface", "jpeg");
        assertTrue(name.matches("certify/1/ocridface_\\w+\\.jpeg"));
        assertNotEquals(name, MiscUtil.genOssFileName("certify/1/", "ocridface", "jpeg"));
        // Non-JSON input yields null rather than an exception.
        assertNull(MiscUtil.json2Object("<html>", IDCardOcrResult.class));
        assertTrue(MiscUtil.json2Object("{\"code\":\"PoorQuality\"}", IDCardOcrResult.class).isOCRPictureQualityNotGood());
        assertNull(MiscUtil.bitmap2Bytes(null));
    }
}
