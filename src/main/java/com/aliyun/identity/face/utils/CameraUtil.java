/*
 * Converts camera frames held as CameraData color buffers into byte arrays, ByteBuffer lists and
 * rotated Bitmaps, and computes a power-of-two sample size for Bitmap decoding. cameraDataToByte
 * feeds toBufferList, while toBitmap reads the backing array directly and goes NV21 to JPEG to
 * Bitmap, then rotates it. The methods are static and share no state.
 */
package com.aliyun.identity.face.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.aliyun.identity.platform.camera.CameraData;
import com.aliyun.identity.platform.utils.MiscUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {

    /*
   * 将cameradata中的data转成byte数据
   *
   * */
    public static byte[] cameraDataToByte(CameraData cameraData) {
        // The fast path copies the whole backing array. array() throws ReadOnlyBufferException for
        // read-only buffers and UnsupportedOperationException when no array is accessible, and
        // both cases fall back to get(), which copies only the remaining bytes and advances the
        // buffer's position.
        ByteBuffer colorBuffer = cameraData.getColorData();
        byte[] copiedCameraByte = null;
        try {
            byte[] cameraByte = colorBuffer.array();
            copiedCameraByte = new byte[cameraByte.length];
            System.arraycopy(cameraByte, 0, copiedCameraByte, 0, cameraByte.length);
        } catch (ReadOnlyBufferException exception) {
            if (null == copiedCameraByte) {
                copiedCameraByte = new byte[colorBuffer.remaining()];
                colorBuffer.get(copiedCameraByte);
            }
        } catch (UnsupportedOperationException exception) {
            if (null == copiedCameraByte) {
                copiedCameraByte = new byte[colorBuffer.remaining()];
                colorBuffer.get(copiedCameraByte);
            }
        } finally {
            // Repeats the fallback so the copy is filled whenever neither the fast path nor a
            // catch produced one.
            if (null == copiedCameraByte) {
                copiedCameraByte = new byte[colorBuffer.remaining()];
                colorBuffer.get(copiedCameraByte);
            }
        }

        return copiedCameraByte;

    }

    /*
    * 将多个CamereData转成多个ByteBuffer
    * */

    public static ArrayList<ByteBuffer> toBufferList(List<CameraData> cameraDatas) {
        // A null list gives an empty list, and a frame whose conversion throws is skipped, so the
        // result can be shorter than the input.
        if (null == cameraDatas) {
            return new ArrayList<>();
        }
        ArrayList<ByteBuffer> results = new ArrayList<ByteBuffer>();
        for (CameraData cameraData : cameraDatas) {
            try {
                results.add(ByteBuffer.wrap(cameraDataToByte(cameraData)));
            } catch (Throwable e) {

            }
        }
        return results;
    }

    /**
     * 将多个数组转化为bytebuffer
     *
     * @param byteDatas
     * @return
     */
    public static ArrayList<ByteBuffer> bytesToBufferList(List<byte[]> byteDatas) {
        if (null == byteDatas) {
            return new ArrayList<>();
        }
        ArrayList<ByteBuffer> results = new ArrayList<ByteBuffer>();
        for (byte[] bytes : byteDatas) {
            try {
                // wrap shares each array rather than copying it; a null element makes wrap throw
                // and is skipped.
                results.add(ByteBuffer.wrap(bytes));
            } catch (Throwable e) {

            }
        }
        return results;
    }

    /**
     * convert CameraData to Bitmap
     *
     * @param cameraData
     * @return
     */
    public static Bitmap toBitmap(CameraData cameraData) {
        if (null == cameraData) {
            return null;
        }
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The backing array is read as NV21 of previewWidth by previewHeight, and any
            // exception along this path makes the method return null.
            byte[] buffer = cameraData.getColorData().array();

            YuvImage yuv = new YuvImage(buffer, ImageFormat.NV21, cameraData.getPreviewWidth(),
                    cameraData.getPreviewHeight(), null);

            yuv.compressToJpeg(new Rect(0, 0, cameraData.getPreviewWidth(),
                    cameraData.getPreviewHeight()), 100, baos);

            byte[] rawImage = baos.toByteArray();

            Bitmap temp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            if (null == temp) {
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(cameraData.getRotateAngle());
            Bitmap rotatedBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(),
                    matrix, false);

            // createBitmap can hand back the same instance when the matrix changes nothing, so
            // temp is recycled only when a new Bitmap was made.
            if (temp != rotatedBitmap) {
                if (null != temp && !temp.isRecycled()) {
                    temp.recycle();
                }
            }

            bitmap = rotatedBitmap;
        } catch (Throwable e) {
            bitmap = null;
        } finally {
            // Runs on success, on failure and on the early null return.
            MiscUtil.safeClose(baos);
        }

        return bitmap;
    }

    /**
     * 计算缩放比率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the factor while both halved sides divided by it stay at or above the request.
        // For 4000x3000 asked as 1000x750, the halves 2000x1500 give 1, then 2, then 4, and 500 <
        // 1000 stops at 4. Sizes already within the request return 1, and outWidth and outHeight
        // must be filled beforehand.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
