/*
 * Buffers session events as text lines in a process-wide singleton. flush writes them to logcat at
 * info level and then empties the buffer. Both methods are synchronized, so events from several
 * threads are never interleaved within a line.
 */
package com.aliyun.identity.platform.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the session's events; flush writes them to the log.
 */
public class RecordService {
    private static final String TAG = "RecordService";
    private static final RecordService instance = new RecordService();

    private final List<String> records = new ArrayList<>();

    public static RecordService getInstance() {
        return instance;
    }

    /**
     * @param keyValues key and value pairs
     */
    public synchronized void recordEvent(RecordLevel level, String name, String... keyValues) {
        StringBuilder record = new StringBuilder(level.name()).append(' ').append(name);
        // Each pair becomes " key=value". A trailing key without a value is dropped, so ("a", "1",
        // "b") gives " a=1".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            record.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        records.add(record.toString());
    }

    public synchronized void flush() {
        for (String record : records) {
            Log.i(TAG, record);
        }
        records.clear();
    }
}
