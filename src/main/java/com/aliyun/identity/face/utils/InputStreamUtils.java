/*
 * Reads an InputStream fully into a byte array or a String, and closes a stream while ignoring
 * close failures. Neither reader closes the stream it is given.
 */
package com.aliyun.identity.face.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    /**
     * 1.InputStream转换byte[]
     *
     * @param is InputStream
     * @return byte[]
     * @throws IOException
     */
    public static final byte[] input2byte(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bis = new byte[1024];
        byte[] blist = null;
        int b = 0;
        try {
            // Each read requests at most 100 bytes into the 1024-byte buffer, and the loop ends
            // when read returns 0 or -1.
            while ((b = is.read(bis, 0, 100)) > 0) {
                bos.write(bis, 0, b);

            }
            blist = bos.toByteArray();
            bos.close();
        } catch (OutOfMemoryError outOfMemoryError) {
        }
        // Null when memory ran out while buffering.
        return blist;
    }

    /**
     * 2.InputStream转String
     *
     * @param in
     * @return
     */
    public static String input2String(InputStream in) {
        int i = -1;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            while ((i = in.read()) != -1) {
                bo.write(i);
            }
            // Decodes with the platform default charset; an IOException yields an empty string.
            return bo.toString();
        } catch (IOException e) {
        }
        return "";
    }

    public static void close(InputStream input) {
        if (null != input) {
            try {
                input.close();
            } catch (IOException ignore) {
            }
        }
    }

}
