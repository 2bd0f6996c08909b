/*
 * Tests CameraUtil's frame conversions under Robolectric, with a shadow that supplies YuvImage's
 * JPEG encoding. The tests cover copying frame bytes, wrapping buffers, turning an NV21 frame into
 * a rotated bitmap, and choosing a decode sample size.
 */
package com.aliyun.identity.face.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.aliyun.identity.platform.camera.CameraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNv21YuvImage.class)
public class CameraUtilTest {

    @Test
    public void frameBytesAreCopiedFromArrayAndReadOnlyBuffers() {
        byte[] frame = {1, 2, 3, 4};
        byte[] copy = CameraUtil.cameraDataToByte(new CameraData(ByteBuffer.wrap(frame), 2, 1, 0));
        // Changing the source array after the call must leave the result unchanged, which shows
        // the bytes were copied; the read-only buffer then shows that a buffer without an
        // accessible array is read too.
        frame[0] = 9;
        assertArrayEquals(new byte[]{1, 2, 3, 4}, copy);

        ByteBuffer readOnly = ByteBuffer.wrap(new byte[]{5, 6, 7}).asReadOnlyBuffer();
        assertArrayEquals(new byte[]{5, 6, 7}, CameraUtil.cameraDataToByte(new CameraData(readOnly, 3, 1, 0)));
    }

    @Test
    public void bufferListsSkipFramesThatFailAndShareWrappedArrays() {
        List<ByteBuffer> buffers = CameraUtil.toBufferList(Arrays.asList(
                new CameraData(ByteBuffer.wrap(new byte[]{1}), 1, 1, 0), new CameraData(null, 1, 1, 0)));
        // The frame with null data is skipped, which leaves one buffer.
        assertEquals(1, buffers.size());
        assertEquals(0, CameraUtil.toBufferList(null).size());

        byte[] bytes = {1, 2};
        ByteBuffer wrapped = CameraUtil.bytesToBufferList(Arrays.asList(bytes)).get(0);
        bytes[1] = 8;
        // Here the opposite holds: the buffer wraps the array, so the later change shows through.
        assertEquals(8, wrapped.get(1));
    }

    @Test
    public void nv21FrameBecomesARotatedBitmap() {
        int width = 32;
        int height = 16;
        // A 32 by 16 NV21 frame takes 768 bytes: 512 luma bytes set to 200 and 256 chroma bytes
        // set to 128, the neutral value, so every pixel comes out gray near 200.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 200);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        Bitmap bitmap = CameraUtil.toBitmap(new CameraData(ByteBuffer.wrap(nv21), width, height, 90));
        // A 90 degree rotation swaps the sides, which gives a 16 by 32 bitmap.
        assertEquals(height, bitmap.getWidth());
        assertEquals(width, bitmap.getHeight());
        assertEquals(200, Color.red(bitmap.getPixel(3, 20)), 3);
        assertNull(CameraUtil.toBitmap(null));
        assertNull(CameraUtil.toBitmap(new CameraData(ByteBuffer.wrap(new byte[3]).asReadOnlyBuffer(), width, height, 0)));
    }

    @Test
    public void sampleSizeIsThePowerOfTwoThatKeepsBothSidesAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000 by 3000 halved twice is 1000 by 750, which still meets the request; halving once
        // more would fall below it.
        assertEquals(4, CameraUtil.calculateInSampleSize(options, 1000, 750));
        assertEquals(1, CameraUtil.calculateInSampleSize(options, 4000, 3000));
    }
}
