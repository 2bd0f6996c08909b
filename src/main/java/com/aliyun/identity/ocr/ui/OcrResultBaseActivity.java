package com.aliyun.identity.ocr.ui;

import static com.aliyun.identity.platform.log.RecordLevel.LOG_ERROR;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.identity.ocr.OcrResultNetTipsConstant;
import com.aliyun.identity.ocr.R;
import com.aliyun.identity.platform.FinalVerifyActivity;
import com.aliyun.identity.platform.IdentityCenter;
import com.aliyun.identity.platform.IdentityConst;
import com.aliyun.identity.platform.IntlFaceBaseActivity;
import com.aliyun.identity.platform.api.IdentityOcrInfo;
import com.aliyun.identity.platform.log.RecordService;

import java.util.Map;

/**
 * The OCR result screen that every card type shares: the fields read from each page, the card
 * crops, and a confirm button that goes on to the product's next step. The session's remaining
 * time (extra {@code sdkMaxTimeout}, in milliseconds) runs on here; running out or the back key
 * ends the session with its code.
 */
public class OcrResultBaseActivity extends IntlFaceBaseActivity {

    /**
     * Main looper, so the time-out runs on the UI thread like the other exits.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the same instance can be removed later.
     */
    private final Runnable sdkMaxTimeout = () -> exit(IdentityConst.CodeConstants.CODE_OCR_SDK_MAX_TIME_OUT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_ocr_result);

        IdentityCenter center = IdentityCenter.getInstance();
        LinearLayout fields = findViewById(R.id.identity_ocr_result_fields);
        // Front, then back, into one list. A missing page or a result without ocrInfo adds
        // nothing.
        addFields(fields, center.getOcrIdCardFront());
        addFields(fields, center.getOcrIdCardBack());
        showCrop(R.id.identity_ocr_result_front_image, center.getOcrIdCardFrontRoiBitmap());
        showCrop(R.id.identity_ocr_result_back_image, center.getOcrIdCardBackRoiBitmap());

        findViewById(R.id.identity_ocr_result_confirm).setOnClickListener(v -> onConfirm());
        // Defaults to 900000 ms, 15 minutes, when the starter passed no time.
        timeoutHandler.postDelayed(sdkMaxTimeout, getIntent().getLongExtra("sdkMaxTimeout", 900000L));
    }

    @Override
    public void onBackPressed() {
        exit(IdentityConst.CodeConstants.CODE_USER_BACK);
    }

    /** Ends the session with the code, as the scan screen's exits do, and closes the screen. */
    private void exit(String code) {
        // Removed first so the time-out cannot fire a second exit after this one.
        timeoutHandler.removeCallbacks(sdkMaxTimeout);
        IdentityCenter.getInstance().sendResAndExit(code);
        finish();
    }

    private void addFields(LinearLayout fields, IdentityOcrInfo info) {
        if (info == null || info.ocrResult == null || info.ocrResult.ocrInfo == null) {
            return;
        }
        for (Map.Entry<String, String> field : info.ocrResult.ocrInfo.entrySet()) {
            // Falls back to the raw key when no label is known.
            String label = OcrResultNetTipsConstant.getName(this, field.getKey());
            TextView textView = new TextView(this);
            textView.setText((label != null ? label : field.getKey()) + ": " + field.getValue());
            fields.addView(textView);
        }
    }

    private void showCrop(int viewId, Bitmap crop) {
        if (crop != null) {
            ((ImageView) findViewById(viewId)).setImageBitmap(crop);
        }
    }

    /**
     * Goes on as the scan screen does without a result screen: the final page for OCR only, the
     * face step for eKYC.
     */
    private void onConfirm() {
        // Stopped before leaving, so the time-out cannot end the session from a finished screen.
        timeoutHandler.removeCallbacks(sdkMaxTimeout);
        String productCode = IdentityCenter.getInstance().getProductCode();
        if (IdentityConst.ProductType.PT_ID_OCR.equals(productCode)) {
            startActivity(new Intent(this, FinalVerifyActivity.class));
        } else if (IdentityConst.ProductType.PT_EKYC.equals(productCode)) {
            try {
                // Loaded by name. If the class or method is absent, the error is only logged and
                // the screen still closes.
                Class<?> clazz = getClassLoader().loadClass("com.aliyun.identity.face.IdentityFaceApi");
                clazz.getDeclaredMethod("start", Context.class, boolean.class).invoke(null, this, true);
            } catch (Exception e) {
                RecordService.getInstance().recordEvent(LOG_ERROR, "startFace", "status", "catchException", "exception", e.toString());
            }
        }
        // Closes in every case, including an unknown product code, which starts nothing.
        finish();
    }
}
