package com.aliyun.identity.platform;

import android.app.Activity;

/**
 * Base of the verification screens.
 */
public class IntlFaceBaseActivity extends Activity {
}
