/*
 * Callback receiving a video write's result Uri, error message or exception.
 */
package com.aliyun.identity.face.utils;

import android.net.Uri;

public interface OnVideoWriteListener {
    public void onVideoWriteSuccess(Uri uri);

    public void onVideoWriteError(String msg);

    public void onException(Throwable exception);
}
