package com.aliyun.identity.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while a picture is being processed.
 */
public class SystemLoadingOverlay extends ProgressBar {

    public SystemLoadingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indeterminate: no progress number, it only shows that work is going on.
        setIndeterminate(true);
    }
}
