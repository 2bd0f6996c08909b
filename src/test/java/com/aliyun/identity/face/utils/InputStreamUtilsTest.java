/*
 * Tests that InputStreamUtils reads a whole stream into bytes or into an ASCII string, and that
 * close closes a stream and accepts null.
 */
package com.aliyun.identity.face.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreamUtilsTest {

    @Test
    public void streamsBecomeBytesAndStringsAndClose() throws IOException {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so the 1000 bytes hold every byte value several
            // times.
            data[i] = (byte) i;
        }
        assertArrayEquals(data, InputStreamUtils.input2byte(new ByteArrayInputStream(data)));
        assertEquals("ocr result", InputStreamUtils.input2String(
                new ByteArrayInputStream("ocr result".getBytes(StandardCharsets.US_ASCII))));

        boolean[] closed = {false};
        InputStream stream = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                // The override records the call instead of closing, so the test can see that close
                // reached the stream.
                closed[0] = true;
            }
        };
        InputStreamUtils.close(stream);
        InputStreamUtils.close(null);
        assertTrue(closed[0]);
    }
}
