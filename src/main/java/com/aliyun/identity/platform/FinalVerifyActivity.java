package com.aliyun.identity.platform;

import android.os.Bundle;

import com.aliyun.identity.platform.log.RecordLevel;
import com.aliyun.identity.platform.log.RecordService;

/**
 * The last step of an OCR-only verification: ends the session with the success code.
 */
public class FinalVerifyActivity extends IntlFaceBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "finalVerify", "status", "success");
        // The session ends here; this screen shows nothing and closes right away.
        IdentityCenter.getInstance().sendResAndExit(IdentityConst.CodeConstants.CODE_SUCCESS);
        finish();
    }
}
