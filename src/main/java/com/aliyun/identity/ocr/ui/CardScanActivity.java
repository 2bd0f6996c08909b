/*
 * Runs one screen of an identity flow that captures the front, and for two-page documents the
 * back, of an identity document. The user either shoots through the camera preview and confirms,
 * or picks an album picture that is compressed and submitted at once. The image is uploaded to OSS
 * and then sent for server-side OCR of the current side. Every asynchronous outcome (uploads, OCR
 * replies, idle and session timers, error codes) is posted as a message code to uiHandler, whose
 * single callback dispatches it on the UI thread and counts down the retries. The fields ocrType,
 * the three bitmaps and isVerifyAlbumPhoto carry state from capture to upload to result,
 * switchOCRType puts the screen back into capture mode, and one alert overlay guarded by
 * isShowMessageBox offers retry or exit for each failure.
 */
package com.aliyun.identity.ocr.ui;

import static com.aliyun.identity.platform.log.RecordLevel.LOG_ERROR;
import static com.aliyun.identity.platform.log.RecordLevel.LOG_INFO;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.identity.ocr.IdentityScanView;
import com.aliyun.identity.ocr.OcrType;
import com.aliyun.identity.ocr.R;
import com.aliyun.identity.ocr.compress.CompressConfig;
import com.aliyun.identity.ocr.compress.CompressImage;
import com.aliyun.identity.ocr.compress.CompressImageImpl;
import com.aliyun.identity.platform.FinalVerifyActivity;
import com.aliyun.identity.platform.IdentityAlertOverlay;
import com.aliyun.identity.platform.IdentityCenter;
import com.aliyun.identity.platform.IdentityConst;
import com.aliyun.identity.platform.IdentityInnerParams;
import com.aliyun.identity.platform.IntlFaceBaseActivity;
import com.aliyun.identity.platform.SystemLoadingOverlay;
import com.aliyun.identity.platform.api.IdentityOcrInfo;
import com.aliyun.identity.platform.camera.CameraData;
import com.aliyun.identity.platform.camera.CameraSurfaceView;
import com.aliyun.identity.platform.camera.ICameraCallback;
import com.aliyun.identity.platform.camera.ICameraInterface;
import com.aliyun.identity.platform.camera.ICameraTakePicture;
import com.aliyun.identity.platform.config.OSSConfig;
import com.aliyun.identity.platform.log.RecordService;
import com.aliyun.identity.platform.log.xLogger;
import com.aliyun.identity.platform.model.IDCardOcrResult;
import com.aliyun.identity.platform.network.IdentityOcrCallback;
import com.aliyun.identity.platform.network.NetworkPresenter;
import com.aliyun.identity.platform.network.OssClientHelper;
import com.aliyun.identity.platform.utils.MiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class CardScanActivity extends IntlFaceBaseActivity implements ICameraCallback {
    /**
     * Overwritten in onCreate and read in onDestroy to log how long the screen lived; the locals
     * named startTime in onMessageOSSSuccess and onClickSubmitPhoto shadow it and time single
     * requests instead.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Type tags passed to MiscUtil.genOssFileName, so the front crop, the front full-frame
     * original and the back crop each get their own tag in the generated object name.
     */
    private final String OSS_FILE_TYPE_OCRIDFACE = "ocridface";
    private final String OSS_FILE_TYPE_OCRIDORIGIN = "ocridorigin";
    private final String OSS_FILE_TYPE_OCRIDBACK = "ocridback";


    private IdentityScanView identityScanView;
    private CameraSurfaceView mCameraSurfaceView;

    SystemLoadingOverlay systemLoadingOverlay = null;
    /**
     * Container of the loading spinner; showLoadingOverlay and switchOCRType null-check it, so a
     * layout without it only loses the spinner.
     */
    FrameLayout loadingFrame = null;


    /**
     * Side being captured. It starts at the front and is changed only in switchOCRType; it selects
     * the upload index (1 front, 2 back), the OCR sideType sent to the server, the mask picture,
     * the confirm tip and which IdentityCenter slots receive the result.
     */
    private OcrType ocrType = OcrType.OT_PHOTO_FRONT;
    private String docType = "";
    /**
     * Retries left. onCreate sets it to IdentityInnerParams.MAX_ERROR_TIMES, and the handler
     * decrements it for OCR errors, type errors, idle timeouts and poor picture quality, after its
     * own check. With a maximum of 3, three such failures each show a retry box; the next message
     * of any kind, arriving with the count at 0, shows the timeout box instead.
     */
    private int ocrRetryCnt = 0;
    /**
     * Set once at construction and never reset; navigatePage subtracts the time since then from
     * the 900000 ms session budget.
     */
    private long sdkStartTime = System.currentTimeMillis();

    /**
     * Full captured frame, shown behind the scan mask and stored as the side's full bitmap on OCR
     * success; switchOCRType clears it.
     */
    private Bitmap ocrPhotoTakenPicture = null;
    /**
     * Hole-region crop scaled to the maximum picture width; this is the image uploaded for the
     * side and passed to the OCR request.
     */
    private Bitmap ocrCropBitmap = null;
    /**
     * Full frame scaled to the original-picture width, uploaded as the front original for camera
     * shots. For album pictures all three bitmap fields point at one and the same decoded bitmap.
     */
    private Bitmap ocrOriginBitmap = null;
    /**
     * True when the current image came from the album. It keeps the front original from being
     * queued for upload and is copied to IdentityCenter before each OCR request; the take and
     * submit clicks reset it to false.
     */
    private boolean isVerifyAlbumPhoto = false;
    /**
     * Guards the single alert overlay: while true, showMessageBox returns at once and its callback
     * is never called. It is cleared only after an overlay button has run its callback.
     */
    private boolean isShowMessageBox = false;

    /**
     * Codes posted to uiHandler, each the base plus an offset; for example
     * UI_OCR_PHOTO_IDENTITY_OCR_SUCCESS is 1000 + 12 = 1012.
     */
    private final int UI_CARD_MSG_BASE = 1000;

    private final int UI_OCR_SCAN_BLINK = UI_CARD_MSG_BASE + 5;

    private final int UI_OCR_ERROR_CODE = UI_CARD_MSG_BASE + 7;
    /**
     * The handler answers this code by calling onMessageOSSSuccess with the full-image flag true,
     * while the success code passes false; both go on to the OCR request.
     */
    private final int UI_OCR_PHOTO_OSS_UPLOAD_ERROR = UI_CARD_MSG_BASE + 8;
    private final int UI_OCR_PHOTO_OSS_UPLOAD_SUCCESS = UI_CARD_MSG_BASE + 9;
    private final int UI_OCR_PHOTO_IDENTITY_OCR_NET_ERROR = UI_CARD_MSG_BASE + 10;
    private final int UI_OCR_PHOTO_IDENTITY_OCR_ERROR = UI_CARD_MSG_BASE + 11;
    private final int UI_OCR_PHOTO_IDENTITY_OCR_SUCCESS = UI_CARD_MSG_BASE + 12;
    /**
     * Whole-session limit, scheduled 900000 ms (15 minutes) after onCreate and removed on OCR
     * success or whenever sendErrorCode runs.
     */
    private final int UI_OCR_SDK_MAX_TIME_OUT = UI_CARD_MSG_BASE + 13;
    private final int UI_OCR_ID_TYPE_ERROR = UI_CARD_MSG_BASE + 15;
    /**
     * Idle limit, scheduled by sendTimeOutMessage and removed by each button click through
     * removeTimeOutMessage.
     */
    private final int UI_OCR_ID_OPERATION_TIME_OUT = UI_CARD_MSG_BASE + 16;
    private final int UI_OCR_ID_PICTURE_QUALITY_NOT_GOOD = UI_CARD_MSG_BASE + 17;

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; any other code is
     * ignored there.
     */
    private final int OPEN_ALBUM_REQUEST_CODE = 2000;
    private final int DYNAMIC_PERMISSION_REQUEST_CODE = 3000;

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so upload
     * and network callbacks that post here are handled on the UI thread.
     */
    public Handler uiHandler;

    public CardScanActivity() {
        // The callback returns false, which lets Handler.handleMessage run as well; for a plain
        // Handler that does nothing.
        uiHandler = new Handler(message -> {
            // This check comes before the dispatch, so once the retries are used up even a
            // success, an SDK timeout or an error code is turned into the timeout box.
            if(ocrRetryCnt <= 0) {
                // 识别次数已经超过最大次数,提示超时
                showOutTimeMsgBox();
                return false;
            }

            // 识别次数还在范围之内
            int msgId = message.what;
            if (UI_OCR_SCAN_BLINK == msgId) {
                onMessageBlink();
            } else if (UI_OCR_ERROR_CODE == msgId) {
                onMessageErrorCode(message);
            } else if (UI_OCR_PHOTO_OSS_UPLOAD_ERROR == msgId) {
                onMessageOSSSuccess(true);
            } else if (UI_OCR_PHOTO_OSS_UPLOAD_SUCCESS == msgId) {
                onMessageOSSSuccess(false);
            } else if (UI_OCR_PHOTO_IDENTITY_OCR_NET_ERROR == msgId) {
                onMessageOCRNetError();
            } else if (UI_OCR_PHOTO_IDENTITY_OCR_ERROR == msgId) {
                // Only these four failures consume a retry; network errors, upload results and
                // successes leave the count unchanged.
                ocrRetryCnt--;
                onMessageOCRError();
            } else if (UI_OCR_PHOTO_IDENTITY_OCR_SUCCESS == msgId) {
                onMessageOCRSuccess();
            } else if (UI_OCR_SDK_MAX_TIME_OUT == msgId) {
                onMessageSdkMaxTimeout();
            } else if(UI_OCR_ID_TYPE_ERROR == msgId) {
                ocrRetryCnt--;
                onMessageOCRTypeError();
            }else if(UI_OCR_ID_OPERATION_TIME_OUT == msgId) {
                ocrRetryCnt--;
                onMessageOcrScanTimeOut();
            }else if(UI_OCR_ID_PICTURE_QUALITY_NOT_GOOD == msgId) {
                ocrRetryCnt--;
                onMessageOCRPictureQualityNotGood();
            }
            return false;
        });
    }

    // 当前页识别完成后的下一步处理
    private void onMessageBlink() {

        // 证件正面识别完成
        if(OcrType.OT_PHOTO_FRONT == ocrType && IdentityCenter.getInstance().docPageTotalNum == 2) {
            // 如果总是两页，则进行证件反面的识别
            switchOCRType(OcrType.OT_PHOTO_BACK);
        }else {
            // 单页证件，识别完成
            if(!isFinishing()) {
                // Reached 300 ms after an OCR success. A front side with docPageTotalNum of 2
                // switches to the back and the user shoots again; the back side, or a one-page
                // document, finishes here. The isFinishing check keeps a late message from
                // navigating again out of a closing activity.
                onOcrIdentityFinish();
            }
        }
    }

    /**
     * Copies the front OCR info into the general OCR slot, even after a back side; the back's info
     * stays in its own slot. A null doc type returns before navigating or finishing, so this
     * screen stays open.
     */
    private void onOcrIdentityFinish() {
        IdentityOcrInfo ocrInfo = IdentityCenter.getInstance().getOcrIdCardFront();
        IdentityCenter.getInstance().setOcrInfo(ocrInfo);
        String cardType = IdentityCenter.getInstance().getDocType();
        if(cardType == null) {
            return;
        }

        // 显示识别结果
        if(IdentityInnerParams.ENABLE_SHOW_OCR_RESULT) {
            // The result page is chosen by card type; a type that matches none of these branches
            // starts no page, but the activity still finishes below.
            if(IdentityConst.CardType.CT_HK_OLD_IDCARD.equals(cardType)
                    || IdentityConst.CardType.CT_HK_NEW_IDCARD.equals(cardType)) {
                navigatePage(HKIDCardResultActivity.class);
            }else if(IdentityConst.CardType.CT_GOTO_HK_MACAO_CARD.equals(cardType)
                    || IdentityConst.CardType.CT_GOTO_MAINLAND_CARD.equals(cardType)) {
                navigatePage(HKGoThroughIDCardResultActivity.class);
            }else if(IdentityConst.CardType.CT_PASSPORT.equals(cardType)) {
                navigatePage(GlobalPassportIDCardResultActivity.class);
            }else if(IdentityConst.CardType.CT_MACAO_IDCARD.equals(cardType)) {
                navigatePage(MacaoIDCardResultActivity.class);
            }else if(IdentityConst.CardType.CT_TAIWAN_IDCARD.equals(cardType)) {
                navigatePage(TaiwanIDCardResultActivity.class);
            }else if(IdentityConst.CardType.CT_CHINESE_MAINLAND_CARD.equals(cardType)) {
                navigatePage(MainlandIDCardResultActivity.class);
            }
        }else {
            verifyViewTypeJudge();
        }

        // 关闭当前页面，跳转到下一个Activity
        finish();
    }

    /**
     * 校验场景类型判断
     */
    public void verifyViewTypeJudge() {
        // Routes by product code: pure OCR goes to the final verify page, eKYC starts face
        // capture, and any other code, or null, does nothing here while onOcrIdentityFinish still
        // finishes the activity.
        String productCode = IdentityCenter.getInstance().getProductCode();
        if(productCode == null) {
            return;
        }

        if(IdentityConst.ProductType.PT_ID_OCR.equals(productCode)) {
            // 单纯是OCR识别的场景，直接跳转到最终认证页面
            navigatePage(FinalVerifyActivity.class);
        }else if(IdentityConst.ProductType.PT_EKYC.equals(productCode)) {
            // eKYC场景，自动进入到刷脸页面
            if(mCameraSurfaceView != null) {
                // The camera is released before face capture starts; nulling the field makes
                // onDestroy skip a second release.
                mCameraSurfaceView.releaseCamera();
                mCameraSurfaceView = null;
            }
            // 启动刷脸SDK
            onClickStartFaceView();
        }
    }

    public void onClickStartFaceView() {
        // Only logs the outcome; when called from verifyViewTypeJudge the activity finishes
        // afterwards whether face capture started or not.
        if(startFace(true)) {
            RecordService.getInstance().recordEvent(LOG_INFO,"onClickStartFaceView","status","success");
        } else {
            RecordService.getInstance().recordEvent(LOG_ERROR,"onClickStartFaceView","status","error");
        }
    }

    /**
     * 启动刷脸功能
     * @return 启动刷脸成功与否
     */
    private boolean startFace(boolean isAutoLaunch) {
        // The face module is looked up by class name at run time. If the class or its static
        // start(Context, boolean) method is missing, or the call throws, the exception is caught
        // and logged and the method returns false.
        try {
            Class clazz = getClassLoader().loadClass("com.aliyun.identity.face.IdentityFaceApi");
            Method startMethod = clazz.getDeclaredMethod("start", Context.class, boolean.class);

            // Static method, so the receiver is null; the returned Boolean is unboxed, and a null
            // return would throw inside the try and also give false.
            return (boolean)startMethod.invoke(null, CardScanActivity.this, isAutoLaunch);
        }catch (Exception e) {
            e.printStackTrace();
            RecordService.getInstance().recordEvent(LOG_ERROR,"startFace","status", "catchException", "exception", e.toString());
        }

        return false;
    }

    /**
     * Shown once retries are used up; with no cancel text the box has only an OK button, so the
     * user can only leave.
     */
    private void showOutTimeMsgBox() {
        showLoadingOverlay(false);
        showMessageBox(
                getResources().getString(R.string.identity_ocr_alert_title_scan_max_timeout),
                getResources().getString(R.string.identity_ocr_alert_scan_message_timeout),
                getResources().getString(R.string.identity_ocr_alert_ok_text),
                null,
                new CardScanActivity.MessageBoxCB() {

                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"cardScanOutTime","status", "exit_onOK");
                        // Built without a what code, so onMessageErrorCode adds no network suffix
                        // and reports CODE_OUT_TIME unchanged.
                        Message msg = new Message();
                        msg.obj = IdentityConst.CodeConstants.CODE_OUT_TIME;
                        onMessageErrorCode(msg);
                        // 关闭当前页面
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 错误码的消息
     * @param message
     */
    public void onMessageErrorCode(Message message) {
        // obj must hold a String. The suffix is added only when the message came through the
        // handler as UI_OCR_ERROR_CODE and the code is exactly the text CODE_NETWORK_ERROR, which
        // then becomes CODE_NETWORK_ERROR_1006.
        String errorCode = (String)message.obj;
        if(message.what == UI_OCR_ERROR_CODE && "CODE_NETWORK_ERROR".equals(errorCode)) {
            errorCode += "_1006";
        }

        // 回调出错误码, 并退出认证
        IdentityCenter.getInstance().sendResAndExit(errorCode);
        // 关闭当前页面
        finish();
    }

    /**
     * 图片提交成功
     */
    public void onMessageOSSSuccess(boolean isFullImage) {
        // Starts server OCR on the file already uploaded for the current side. It is reached from
        // the handler after an upload, and directly from the network-error retry, which resubmits
        // the same object without uploading it again.
        String certifyId = IdentityCenter.getInstance().getCertifyId();

        String fileName;
        String sideType;
        if(OcrType.OT_PHOTO_FRONT == ocrType) {
            // Indices 1 and 2 are the same ones under which onClickSubmitPhoto queues the front
            // and back crops.
            fileName = OssClientHelper.getInstance().getUploadFileName(1);
            sideType = "OCR_ID_FACE";
        }else // OT_PHOTO_BACK
            if(OcrType.OT_PHOTO_BACK == ocrType) {
            fileName = OssClientHelper.getInstance().getUploadFileName(2);
            sideType = "OCR_ID_BACK";
        }else {
            //当前不会出现
            return ;
        }

        // The album flag is written on every request, so a camera retry after an album attempt
        // sets it back to false.
        if(isVerifyAlbumPhoto) {
            IdentityCenter.getInstance().setAlbumPhotoSuccess(true);
        }else {
            IdentityCenter.getInstance().setAlbumPhotoSuccess(false);
        }

        // 提交到服务器进行证件识别结果
        long startTime = System.currentTimeMillis();

        // The local startTime just above shadows the field, and the callbacks capture it to time
        // this request alone; the crop bitmap and the full-image flag go with the request.
        NetworkPresenter.ocrSmartDevice(certifyId, fileName, sideType, ocrCropBitmap, false, isFullImage, new IdentityOcrCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                // Milliseconds become seconds as text: 1234 ms gives 1.234s.
                String timeCost = String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + "s";
                RecordService.getInstance().recordEvent(LOG_INFO, "ocrDeviceCost", "status", "success", "isVerifyAlbumPhoto", String.valueOf(isVerifyAlbumPhoto), "timeCost", timeCost, "sideType", sideType);

                IDCardOcrResult ocrResult = MiscUtil.json2Object(jsonStr, IDCardOcrResult.class);
                // The predicates are tried in this order and the first that holds chooses the
                // message; a null parse result matches none of them.
                if(ocrResult != null && ocrResult.isOCRSuccess()) {
                    // 保存识别结果
                    IdentityOcrInfo ocrInfo = new IdentityOcrInfo();
                    ocrInfo.ocrResult = ocrResult;
                    // On success the info and both bitmaps go into the slots of the current side
                    // before the success message is posted, so onMessageBlink and the result pages
                    // can read them.
                    if(OcrType.OT_PHOTO_FRONT == ocrType) {
                        IdentityCenter.getInstance().setOcrIdCardFront(ocrInfo);
                        IdentityCenter.getInstance().setOcrIdCardFrontRoiBitmap(ocrCropBitmap);
                        IdentityCenter.getInstance().setOcrIdCardFrontFullBitmap(ocrPhotoTakenPicture);
                    }else if(OcrType.OT_PHOTO_BACK == ocrType) {
                        IdentityCenter.getInstance().setOcrIdCardBack(ocrInfo);
                        IdentityCenter.getInstance().setOcrIdCardBackRoiBitmap(ocrCropBitmap);
                        IdentityCenter.getInstance().setOcrIdCardBackFullBitmap(ocrPhotoTakenPicture);
                    }

                    // 识别成功
                    uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_SUCCESS);
                }else if(ocrResult != null && ocrResult.isOCRTypeError()){
                    // 证件类型不匹配
                    uiHandler.sendEmptyMessage(UI_OCR_ID_TYPE_ERROR);
                }else if(ocrResult != null && ocrResult.isOCRError()){
                    // 识别出错
                    uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_ERROR);
                }else if(ocrResult != null && ocrResult.isOCRPictureQualityNotGood()){
                    // 图片质量校验不通过
                    uiHandler.sendEmptyMessage(UI_OCR_ID_PICTURE_QUALITY_NOT_GOOD);
                }
            }

            @Override
            public void onError(String code, String msg) {
                String timeCost = String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + "s";
                // A transport failure consumes no retry; its box offers to resend the same upload
                // to OCR.
                RecordService.getInstance().recordEvent(LOG_ERROR, "ocrDeviceCost", "status", "error", "code", code, "msg", msg, "tag", "onError", "timeCost", timeCost, "sideType", sideType);
                // 网络异常
                uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_NET_ERROR);
            }

            @Override
            public void onServerError(String code, String msg) {
                String timeCost = String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + "s";
                // A server-side failure takes the OCR error path: it consumes a retry and offers
                // to shoot the side again.
                RecordService.getInstance().recordEvent(LOG_ERROR, "ocrDeviceCost", "status", "error", "code", code, "msg", msg, "tag", "onServerError", "timeCost", timeCost, "sideType", sideType);
                // 服务器异常
                uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_ERROR);
            }
        });
    }

    /**
     * Hides the loader before showing the box, since the OCR request was made with the loader
     * visible.
     */
    public void onMessageOCRNetError() {
        showLoadingOverlay(false);

        // 显示重试框
        showMessageBox(
                getResources().getString(R.string.identity_ocr_alert_title_scan_single_timeout),
                getResources().getString(R.string.identity_ocr_alert_net_message_error),
                getResources().getString(R.string.identity_ocr_alert_retry_text),
                getResources().getString(R.string.identity_ocr_alert_exit_text),
                new CardScanActivity.MessageBoxCB() {

                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"onMessageOCRNetError","status", "retry_onOK");
                        // 点击重试，直接触发出错之前的图片OSS提交
                        onMessageOSSSuccess(true);
                    }

                    @Override
                    public void onCancel() {
                        RecordService.getInstance().recordEvent(LOG_ERROR,"userBack","type", "ocrNetError_onCancel");
                        // Goes through sendErrorCode, so the handler adds the network suffix
                        // before the result is sent and the activity finishes.
                        sendErrorCode(IdentityConst.CodeConstants.CODE_NETWORK_ERROR);
                    }
                });
    }

    /**
     * Retry puts the same side back into capture mode and restarts the idle timer; exit reports
     * CODE_USER_BACK.
     */
    public void onMessageOCRError() {
        showLoadingOverlay(false);

        // 提示用户进行重拍
        showMessageBox(
                getResources().getString(R.string.identity_ocr_alert_title_photo_identity_fail),
                getResources().getString(R.string.identity_ocr_alert_scan_message_timeout),
                getResources().getString(R.string.identity_ocr_alert_retry_text),
                getResources().getString(R.string.identity_ocr_alert_exit_text),
                new CardScanActivity.MessageBoxCB() {

                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"onMessageOCRError","status", "retry_onOK");
                        // 重新拍摄当前页
                        switchOCRType(ocrType);
                        sendTimeOutMessage();
                    }

                    @Override
                    public void onCancel() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"userBack","type", "closeButton");
                        sendErrorCode(IdentityConst.CodeConstants.CODE_USER_BACK);
                    }
                });
    }

    /**
     * Same flow as an OCR error but with an empty message body; exit reports CODE_MISS_KEY_INFO
     * instead.
     */
    private void onMessageOCRPictureQualityNotGood() {
        showLoadingOverlay(false);

        // 提示图片质量不过关,提示重拍
        showMessageBox(
                getResources().getString(R.string.identity_ocr_alert_scan_message_timeout),
                "",
                getResources().getString(R.string.identity_ocr_alert_retry_text),
                getResources().getString(R.string.identity_ocr_alert_exit_text),
                new CardScanActivity.MessageBoxCB() {

                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"onMessageOCRPictureQualityNotGood","status", "retry_onOK");
                        // 重新拍摄当前页
                        switchOCRType(ocrType);
                        sendTimeOutMessage();
                    }

                    @Override
                    public void onCancel() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"userBack","type", "closeButton");
                        sendErrorCode(IdentityConst.CodeConstants.CODE_MISS_KEY_INFO);
                    }
                });
    }

    /**
     * 开始发送超时提醒
     */
    private void sendTimeOutMessage() {
        // The delay is the product of the two settings in milliseconds; a period of 30 with a unit
        // of 1000 would give 30000 ms. Each call adds another pending message, and
        // removeTimeOutMessage drops all of them at once.
        uiHandler.sendEmptyMessageDelayed(UI_OCR_ID_OPERATION_TIME_OUT, IdentityInnerParams.CARD_OCR_TIME_OUT_PERIOD * IdentityInnerParams.DURATION_TIME_UNIT);
    }

    /**
     * 去除超时提醒
     */
    private void removeTimeOutMessage() {
        // Drops every pending idle timeout of this code, not just the latest one.
        uiHandler.removeMessages(UI_OCR_ID_OPERATION_TIME_OUT);
    }

    /**
     * 单次Ocr识别成功
     */
    public void onMessageOCRSuccess() {
        // Hiding the loader leaves every control disabled; the success icon and tip are shown
        // next, and the close icon stays disabled while the delayed next step runs.
        showLoadingOverlay(false);

        // 显示识别成功
        setIdentityOcrUIState(true);
        // 禁止
        enableBarButtons(false);

        // 去掉生命周期超时检测逻辑
        uiHandler.removeMessages(UI_OCR_SDK_MAX_TIME_OUT);

        RecordService.getInstance().recordEvent(LOG_INFO,"ocrSuccess","status", "success", "ocrType", String.valueOf(ocrType));
        // 停留300ms直接触发下一步
        uiHandler.sendEmptyMessageDelayed(UI_OCR_SCAN_BLINK, 300);
    }

    /**
     * Only reached while retries remain; the error code goes back through the handler, which
     * reports it and finishes.
     */
    public void onMessageSdkMaxTimeout() {
        RecordService.getInstance().recordEvent(LOG_ERROR,"sdkMaxTimeout","status", "error");
        sendErrorCode(IdentityConst.CodeConstants.CODE_OCR_SDK_MAX_TIME_OUT);
    }

    /**
     * 证件识别超时
     */
    public void onMessageOcrScanTimeOut() {
        // 超时统计次数未超出，但也提示用户时间超时没有操作
        // 进行重试
        // 显示重试框
        showMessageBox(
                getResources().getString(R.string.identity_message_box_title_retry_face_scan),
                getResources().getString(R.string.identity_ocr_alert_scan_message_timeout),
                getResources().getString(R.string.identity_ocr_alert_retry_text),
                null,
                new CardScanActivity.MessageBoxCB() {

                    // There is no exit button: confirming only restarts the idle timer. The
                    // handler already consumed a retry before this box appeared, and the current
                    // photo and side are kept.
                    @Override
                    public void onOK() {
                        // 发送消息进行再次检查
                        sendTimeOutMessage();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Removes the session limit so it cannot fire during the exit, then posts the code so
     * onMessageErrorCode runs on the UI thread with the what code set.
     */
    private void sendErrorCode(String errorCode) {
        // 移出超时提醒逻辑
        uiHandler.removeMessages(UI_OCR_SDK_MAX_TIME_OUT);

        Message msg = Message.obtain();
        msg.what = UI_OCR_ERROR_CODE;
        msg.obj = errorCode;
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because every later findViewById in this class depends on
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_scan);
        //记录开始时间
        startTime = System.currentTimeMillis();

        RecordService.getInstance().recordEvent(LOG_INFO,"enterCardScanActivity","status", "success");

        // Must be found before init, which uses the scan view without a null check.
        identityScanView = findViewById(R.id.identity_ocr_identity_scan_view);

        // 开始计算SDK识别的整体最大时长
        uiHandler.sendEmptyMessageDelayed(UI_OCR_SDK_MAX_TIME_OUT, 900000L);
        // 开始增加识别时间的超时逻辑
        sendTimeOutMessage();

        // 获取当前识别的文档类型
        docType = IdentityCenter.getInstance().getDocType();
        // A missing doc type is kept as an empty string.
        if(docType == null) {
            docType = "";
        }

        // Set after both timers were scheduled; that works because they are delayed, and the
        // handler reads the count only when a message is delivered.
        ocrRetryCnt = IdentityInnerParams.MAX_ERROR_TIMES;

        // 设置相册按钮的显示
        Button selectPhotoBtn = findViewById(R.id.identity_ocr_btn_select_photo);
        if(null != selectPhotoBtn) {
            if(IdentityInnerParams.ENABLE_SHOW_ALBUM_ICON) {
                // 显示相册按钮
                selectPhotoBtn.setVisibility(View.VISIBLE);
            }else {
                // 不显示相册按钮，但仍然占位置，用于UI排版
                selectPhotoBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Runs after the layout is set and the scan view is found; it wires the camera and buttons
        // and enters the capture state for the front.
        init();
    }

    private void onPickImage() {
        RecordService.getInstance().recordEvent(LOG_INFO,"enterPickImage","status", "success");

        // Runtime permissions start at API 23, so older devices open the album directly.
        int version = Build.VERSION.SDK_INT;
        if(version < 23) {
            openSystemAlbum();
            return;
        }

        String[] permissions = null;
        if(version >= 33) {
            // android 13及以上版本，Android13及以上的设备，targetSdk小于33仍需要申请读外存权限
            if(getApplicationInfo().targetSdkVersion >= 33) {
                // targetSdk 大于等于33，读图权限申请
                permissions = new String[]{ Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                // targetSdk 小于33，读外存权限申请
                permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
            }
        } else {
            // android 13以下版本, 直接读外存权限申请
            permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
        }

        // Only the first requested permission is checked; the answer comes back in
        // onRequestPermissionsResult under DYNAMIC_PERMISSION_REQUEST_CODE.
        if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permissions[0])) {
            ActivityCompat.requestPermissions(this, permissions, DYNAMIC_PERMISSION_REQUEST_CODE);
        }else {
            openSystemAlbum();
        }
    }

    private void openSystemAlbum() {
        Intent intent = new Intent();
        // 开启Pictures画面Type设置为image
        intent.setAction(Intent.ACTION_PICK);
        // ACTION_PICK on the external image collection; the chosen content Uri comes back to
        // onActivityResult under OPEN_ALBUM_REQUEST_CODE.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, OPEN_ALBUM_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == DYNAMIC_PERMISSION_REQUEST_CODE) {
            // Granted opens the album; a denial shows a single OK box that only logs, and the user
            // stays on this screen.
            if(grantResults.length > 0 && grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {
                // 权限申请通过
                openSystemAlbum();
                RecordService.getInstance().recordEvent(LOG_INFO,"androidPermission","status", "permissions granted", "msg", permissions[0]);
            }else {
                // 权限申请没有通过
                showMessageBox(
                        getString(R.string.identity_tip_permission_storage),
                        "",
                        getString(R.string.identity_ocr_alert_ok_text), null, new CardScanActivity.MessageBoxCB() {
                            @Override
                            public void onOK() {
                                RecordService.getInstance().recordEvent(LOG_ERROR,"androidPermission","status", "permissions not granted", "msg", getResources().getString(R.string.identity_tip_permission_storage));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == OPEN_ALBUM_REQUEST_CODE) {
            if (resultCode == RESULT_OK && null != data) {
                // 500 * 1024 = 512000 is passed as the compressor's maximum size.
                CompressConfig config = new CompressConfig.Builder()
                        .setMaxSize(500 * 1024)
                        .create();

                // 开始进行图片压缩
                showLoadingOverlay(true);
                // getPathFromUri can return null, which is passed to the compressor unchanged; its
                // failure shows the retry box of an OCR error. A canceled pick or null data skips
                // all of this, and the idle timer is not restarted.
                CompressImageImpl.of(this, config, getPathFromUri(data.getData()), new CompressImage.CompressListener() {
                    @Override
                    public void onCompressSuccess(String from, String to) {
                        showLoadingOverlay(false);
                        // The original and compressed paths go on to decoding, rotation and
                        // submission.
                        pictureCompressSuccess(from, to);
                    }

                    @Override
                    public void onCompressFailed(String from, String to) {
                        showLoadingOverlay(false);
                        // 压缩失败，记录日志
                        RecordService.getInstance().recordEvent(
                                LOG_ERROR,"takeSuccess","status", "compressError", "msg", to
                        );
                        // A failed compression is posted as an OCR error, which consumes a retry
                        // and offers a reshoot.
                        uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_ERROR);
                    }
                }).compress();
            }
        }
    }

    // 从图库返回的Uri中获取图片path
    private String getPathFromUri(Uri uri) {
        // Returns a file-system path for the picker's Uri: file Uris give their path directly,
        // content Uris are copied into a cache folder, and any other scheme or a failed copy
        // returns null.
        String path = null;
        if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE))
            path = uri.getPath();
        else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            File outFile = new File(getCacheDir().getPath() + File.separator + "takephoto_cache");
            if (!outFile.exists()) {
                // mkdir creates only this last folder, under the cache directory that already
                // exists.
                outFile.mkdir();
            }
            try {
                // Named by the current time in milliseconds, so each pick gets a new file.
                outFile = new File(outFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
                // try-with-resources closes both streams even when the copy throws; the exception
                // is then caught below and path stays null.
                try (final InputStream is = getContentResolver().openInputStream(uri);
                     final FileOutputStream os = new FileOutputStream(outFile)) {
                    final byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while (-1 != (length = is.read(buffer))) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                }
                path = outFile.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return path;
    }

    private void pictureCompressSuccess(String from, String to) {
        xLogger.d("originalPath: "+ from + " compressPath: "+ to);
        // Empty paths are logged and nothing is submitted.
        if (from.isEmpty() || to.isEmpty()) {
            RecordService.getInstance().recordEvent(
                    LOG_ERROR,"takeSuccess","status", "error", "msg", "image path error"
            );
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Decodes the compressed file at full size; with inJustDecodeBounds false the pixels are
        // loaded, not just the bounds.
        Bitmap selectedBitmap = BitmapFactory.decodeFile(to, options);
        if (selectedBitmap != null){
            int angle = 0;//图片旋转角度
            // The EXIF orientation is read from the original picked file, not from the compressed
            // one.
            angle = readPictureDegree(from);
            if (angle != 0) {
                selectedBitmap = rotaingImageView(angle, selectedBitmap);
            }

            // All three slots share one bitmap, so an album picture is uploaded whole, without the
            // hole crop or width scaling used for camera shots.
            ocrPhotoTakenPicture = selectedBitmap;
            ocrOriginBitmap = selectedBitmap;
            ocrCropBitmap = selectedBitmap;

            // 显示图片
            ImageView imgView = findViewById(R.id.identity_ocr_photo_taken_background);
            if (imgView != null) {
                imgView.setImageBitmap(ocrPhotoTakenPicture);
                imgView.setVisibility(View.VISIBLE);
                xLogger.d("图片宽度:w=" + selectedBitmap.getWidth() + " h=" + selectedBitmap.getHeight());
                xLogger.d("图片框宽度:w=" + imgView.getWidth() + " h=" + imgView.getHeight());
            }
            RecordService.getInstance().recordEvent(
                    LOG_INFO,"takeSuccess","originalPath", from,"compressPath",to,
                    "degree", String.valueOf(angle), "w*h", selectedBitmap.getWidth() +"*" + selectedBitmap.getHeight(), "status", "success"
            );

            // Submits straight away, so album pictures skip the confirm step of camera shots.
            onClickSubmitPhoto();
        } else {
            // A decode failure is only logged.
            RecordService.getInstance().recordEvent(
                    LOG_ERROR,"takeSuccess","status", "error", "msg", "decodeFile error"
            );
        }
    }

    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public int readPictureDegree(String path) {
        // Maps the EXIF orientation to clockwise degrees. A missing tag defaults to normal;
        // normal, mirrored and transposed values all give 0, and an IOException also gives 0.
        // ORIENTATION_ROTATE_270, for example, gives 270.
        ExifInterface exif = null;
        int degree = 0;
        try
        {
            int orientation;
            exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                degree = 90;
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                degree = 180;
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                degree = 270;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转照片
     *
     * @param angle  角度
     * @param bitmap 图片
     * @return Bitmap
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
    //旋转图片 动作
    Matrix matrix = new Matrix();
    // Rotates by angle into a new bitmap; createBitmap fits the output to the rotated bounds, so a
    // 4000x3000 picture turned 90 degrees becomes 3000x4000. The filter flag smooths the
    // resampling, and the input bitmap is left as it was.
    matrix.postRotate(angle);
    // 创建新的图片
    return Bitmap.createBitmap(
            bitmap,
            0, 0,
            bitmap.getWidth(),
            bitmap.getHeight(),
            matrix,
            true
    );
}

    /**
     * 关闭当前页面
     */
    private void onClickCloseBtn() {
        // 退出当前认证过程
        showMessageBox(
                getResources().getString(R.string.identity_ocr_alert_title),
                "",
                getResources().getString(R.string.identity_ocr_alert_ok_text),
                getResources().getString(R.string.identity_ocr_alert_cancel_text),
                new CardScanActivity.MessageBoxCB() {
                    // Confirm exits with CODE_USER_BACK through the handler; cancel only enables
                    // the close icon again.
                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"userBack","type", "closeButton");
                        sendErrorCode(IdentityConst.CodeConstants.CODE_USER_BACK);
                    }

                    @Override
                    public void onCancel() {
                        enableBarButtons(true);
                    }
                });
    }

    private void init() {
        // The camera view may be absent from the layout; registering this activity as the callback
        // brings surface changes and camera errors here.
        mCameraSurfaceView = findViewById(R.id.identity_camera_surface_view);
        if(mCameraSurfaceView != null) {
            // 初始化相机预览
            mCameraSurfaceView.init(this, false, false, null);
            mCameraSurfaceView.setCameraCallback(this);
        }

        loadingFrame = findViewById(R.id.loading_view);
        systemLoadingOverlay = findViewById(R.id.system_loading_overlay_inner);

        TextView textView = findViewById(R.id.identity_ocr_front_card_tips_text_view);
        if(textView != null) {
            textView.setText(getScanMaskTips());
        }

        ImageView cancelView = findViewById(R.id.identity_ocr_img_comm_close);
        if (cancelView != null) {
            // Each button handler removes the pending idle timeout first, so the timer cannot fire
            // while the user acts.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移出超时提醒逻辑
                    removeTimeOutMessage();

                    onClickCloseBtn();
                }
            });
        }

        // 设置拍照按钮
        Button takePhotoButton = findViewById(R.id.identity_ocr_btn_take_photo);
        if (takePhotoButton != null) {
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移出超时提醒逻辑
                    removeTimeOutMessage();

                    // A camera shot clears the album flag; the take button is disabled so a shot
                    // cannot be triggered twice, and switchOCRType enables it again.
                    isVerifyAlbumPhoto = false;
                    enableTakePhotoButton(false);
                    onClickTakePhoto();
                }
            });
        }
        // 设置提交按钮
        Button submitButton = findViewById(R.id.identity_ocr_btn_submit_photo);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移出超时提醒逻辑
                    removeTimeOutMessage();

                    // Disabled until the next switchOCRType, which keeps one photo from being
                    // submitted twice.
                    isVerifyAlbumPhoto = false;
                    enableSubmitButton(false);
                    onClickSubmitPhoto();
                }
            });
        }

        // 设置相册选择按钮
        Button selectPhotoBtn = findViewById(R.id.identity_ocr_btn_select_photo);
        if (selectPhotoBtn != null) {
            selectPhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移出超时提醒逻辑
                    removeTimeOutMessage();

                    // Set before the picker opens, so the later submission skips the front
                    // original.
                    isVerifyAlbumPhoto = true;
                    onPickImage();
                }
            });
        }

        // 设置相册选择提示文本
        TextView selectPhotoTip = findViewById(R.id.identity_ocr_select_photo_tips);
        if (selectPhotoTip != null) {
            // The tip text opens the album too, so enableSelectPhotoButton enables and disables it
            // together with the button.
            selectPhotoTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移出超时提醒逻辑
                    removeTimeOutMessage();

                    isVerifyAlbumPhoto = true;
                    onPickImage();
                }
            });
        }

        // 设置框内的图片
        identityScanView.setHolePicture(getScanMaskPicture());
        // 使能按钮
        enableAllButtons(true);
        // 切换到图片识别
        switchOCRType(ocrType);
    }

    /**
     * These helpers look their view up each time and skip it when the layout lacks it.
     */
    private void enableTakePhotoButton(boolean enable) {
        Button takePhotoButton = findViewById(R.id.identity_ocr_btn_take_photo);
        if (takePhotoButton != null) {
            takePhotoButton.setEnabled(enable);
        }
    }

    private void enableSubmitButton(boolean enable) {
        Button submitButton = findViewById(R.id.identity_ocr_btn_submit_photo);
        if (submitButton != null) {
            submitButton.setEnabled(enable);
        }
    }

    private void enableSelectPhotoButton(boolean enable) {
        Button selectPhotoBtn = findViewById(R.id.identity_ocr_btn_select_photo);
        if (selectPhotoBtn != null) {
            selectPhotoBtn.setEnabled(enable);
        }

        TextView textView = findViewById(R.id.identity_ocr_select_photo_tips);
        if(textView != null) {
            textView.setEnabled(enable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 当前Activity所使用的资源都已经加载完成后
        if(hasFocus) {
            // Views have measured sizes only after layout, so the hole is placed on focus gain; it
            // is placed again whenever the window regains focus, for example when the album
            // returns.
            initUI();
        }
    }

    private void initUI() {
        // The hole top adds the navigation bar height, the top margin, the bottom of the tip text
        // and the tip margin: a 120 px bar, a 40 px margin, a tip bottom at 300 and a 24 px gap
        // give 484 px. Nothing is applied when the tip text view is missing.
        float maskTop = getResources().getDimension(R.dimen.identity_ocr_main_margin_top);
        float top = 0;

        LinearLayout naviBarLayout = findViewById(R.id.identity_navi_bar_layout);
        if(naviBarLayout != null) {
            top += naviBarLayout.getHeight();
        }

        float left = getResources().getDimension(R.dimen.identity_ocr_main_margin_left);
        float margin = getResources().getDimension(R.dimen.identity_ocr_tip_mask_margin) ;
        TextView textView = findViewById(R.id.identity_ocr_front_card_tips_text_view);
        if(textView != null) {
            top += maskTop + textView.getBottom() + margin;

            identityScanView.setHoleTop(top);
            identityScanView.setHoleLeft(left);
            identityScanView.autoLayout();
            identityScanView.refresh();
        }
    }

    private void onClickTakePhoto() {
        RecordService.getInstance().recordEvent(LOG_INFO,"clickTakePhoto","status", "success");

        // The captured frame arrives through the callback in onPictureTaked.
        ICameraInterface cameraInterface = mCameraSurfaceView.getCameraInterface();
        if (cameraInterface != null) {
            cameraInterface.takePhoto(new ICameraTakePicture() {
                @Override
                public void onTakenPicture(Bitmap bitmap) {
                    onPictureTaked(bitmap);
                }
            });
        }
    }

    /**
     * 处理拍照后得到的图片Bitmap
     * @param bitmap
     */
    private void onPictureTaked(Bitmap bitmap) {
        // A null frame is ignored; otherwise the photo is shown, the submit button replaces the
        // take button, and the crop and scaled copies are prepared for onClickSubmitPhoto.
        if(bitmap == null) {
            return ;
        }

        ocrPhotoTakenPicture = bitmap;

        // 显示图片
        ImageView imgView = findViewById(R.id.identity_ocr_photo_taken_background);
        if (imgView != null) {
            imgView.setImageBitmap(ocrPhotoTakenPicture);
            imgView.setVisibility(View.VISIBLE);
            xLogger.d("图片宽度:w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
            xLogger.d("图片框宽度:w=" + imgView.getWidth() + " h=" + imgView.getHeight());
        }

        // 显示提交按钮，隐藏拍照按钮
        Button submitButton = findViewById(R.id.identity_ocr_btn_submit_photo);
        if (submitButton != null) {
            submitButton.setVisibility(View.VISIBLE);
        }

        Button takePhotoButton = findViewById(R.id.identity_ocr_btn_take_photo);
        if (takePhotoButton != null) {
            takePhotoButton.setVisibility(View.INVISIBLE);
        }

        // 提示符用来显示前后页的文案信息
        TextView textView = findViewById(R.id.identity_ocr_front_card_tips_text_view);
        if (textView != null) {
            textView.setText("");
        }

        // 照片确认文本提示
        TextView photoSubmitTextView = findViewById(R.id.identity_ocr_photo_taken_tips);
        if (photoSubmitTextView != null) {
            // Front and back have their own confirm tips; any other type falls back to the bank
            // tip.
            if(OcrType.OT_PHOTO_FRONT == ocrType) {
                photoSubmitTextView.setText(R.string.identity_ocr_photo_submit_front_tips);
            }else if(OcrType.OT_PHOTO_BACK == ocrType) {
                photoSubmitTextView.setText(R.string.identity_ocr_photo_submit_back_tips);
            }else {
                photoSubmitTextView.setText(R.string.identity_ocr_photo_submit_bank_tips);
            }

            photoSubmitTextView.setVisibility(View.VISIBLE);
        }

        // 对全景图片截取ROI区域
        int viewWidth = identityScanView.getWidth();
        int viewHeight = identityScanView.getHeight();
        RectF rect = new RectF();
        // The hole becomes fractions of the scan view's size for MiscUtil.cropBitmap: with a
        // 1080-wide view, a hole left of 60 and a width of 960 give left about 0.056 and right
        // about 0.944.
        rect.left = identityScanView.getHoleLeft() / viewWidth;
        rect.top = identityScanView.getHoleTop() / viewHeight;
        rect.right = rect.left + identityScanView.getHoleWidth() / viewWidth;
        rect.bottom = rect.top + identityScanView.getHoleHeight() / viewHeight;
        Bitmap cropBuf = MiscUtil.cropBitmap(ocrPhotoTakenPicture, rect);

        // 对裁切得到的ROI图片进行缩放
        int maxWidth = (int)IdentityCenter.getInstance().getPictureMaxWidth();
        // A configured width of zero or less falls back to 480.
        if(maxWidth <= 0) {
            // 最大宽度默认为480
            maxWidth = 480;
        }
        ocrCropBitmap = MiscUtil.scaleBitmap(cropBuf, maxWidth);

        // 对原始图片进行缩放
        int oriSize = (int)IdentityCenter.getInstance().getOriPicMaxWidth();
        // The full frame falls back to 640 in the same way.
        if(oriSize <= 0) {
            oriSize = 640;
        }
        ocrOriginBitmap = MiscUtil.scaleBitmap(ocrPhotoTakenPicture, oriSize);
    }

    /**
     * 当用户点击提交按钮后
     */
    private void onClickSubmitPhoto() {
        // 显示Loading
        showLoadingOverlay(true);

        // 初始化OSS
        OssClientHelper.getInstance().init();

        // 获取服务端返回回来的OSS凭证
        OSSConfig ossConfig = IdentityCenter.getInstance().getOssConfig();
        // Only these four OSS fields are checked; a missing one is reported as an OCR error, which
        // consumes a retry.
        if(ossConfig == null ||  ossConfig.FileNamePrefix == null
                || ossConfig.OssEndPoint == null
                || ossConfig.AccessKeyId == null
                || ossConfig.AccessKeySecret == null) {
            RecordService.getInstance().recordEvent(LOG_ERROR,"submitPhoto","status", "error", "errMsg", "ossConfig is null.");
            uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_ERROR);
            return ;
        }

        // 获取用户拍照的图片
        byte[] buffer = MiscUtil.bitmap2Bytes(ocrCropBitmap);
        // A crop that cannot be turned into bytes is also reported as an OCR error.
        if(buffer == null) {
            RecordService.getInstance().recordEvent(LOG_ERROR,"submitPhoto","status", "error", "errMsg", "ocrCropBitmap is null.");
            uiHandler.sendEmptyMessage(UI_OCR_PHOTO_IDENTITY_OCR_ERROR);
            return; }

        String fileName = "";
        String originalOss = "";
        if(OcrType.OT_PHOTO_FRONT == ocrType) {
            // 获取随机的上传文件的名称
            fileName = MiscUtil.genOssFileName(ossConfig.FileNamePrefix, OSS_FILE_TYPE_OCRIDFACE, "jpeg");
            // Index 1 marks the front crop; the indices come back in the upload callbacks and are
            // used by getUploadFileName.
            OssClientHelper.getInstance().addUploadFile(1, ossConfig.BucketName, fileName, buffer);

            // 相册选择的图片就不提交原图
            if(!isVerifyAlbumPhoto) {
                byte[] originBytes = MiscUtil.bitmap2Bytes(ocrOriginBitmap);
                // A missing original is only logged, and the front crop is still uploaded.
                if(originBytes == null) {
                    RecordService.getInstance().recordEvent(LOG_ERROR,"submitPhoto","status", "error", "errMsg", "ocrOriginBitmap is null.");
                } else {
                    // 获取随机的原图上传文件名
                    originalOss = MiscUtil.genOssFileName(ossConfig.FileNamePrefix, OSS_FILE_TYPE_OCRIDORIGIN, "jpeg");
                    // 原图上传到OSS
                    OssClientHelper.getInstance().addUploadFile(5, ossConfig.BucketName, originalOss, originBytes);
                }
            }
        }else if(OcrType.OT_PHOTO_BACK == ocrType) {
            // 获取随机的上传文件的名称
            fileName = MiscUtil.genOssFileName(ossConfig.FileNamePrefix, OSS_FILE_TYPE_OCRIDBACK, "jpeg");
            // Index 2 marks the back crop; no original is queued for the back side.
            OssClientHelper.getInstance().addUploadFile(2, ossConfig.BucketName, fileName, buffer);
        }else {
            // Any other side type is logged and returns before uploading.
            RecordService.getInstance().recordEvent(LOG_ERROR,"submitPhoto","status", "error", "errMsg", "ocrType is " + ocrType);
            return ;
        }
        // True only when the front original was queued; onFinish uses it to tolerate a failed
        // original.
        final boolean originQueued = !originalOss.isEmpty();

        RecordService.getInstance().recordEvent(
                LOG_INFO,"submitPhoto","status", "success", "ocrType", String.valueOf(ocrType), "ossFileName", fileName, "ossOriginFileName", originalOss, "w", String.valueOf(ocrCropBitmap.getWidth()), "h", String.valueOf(ocrCropBitmap.getHeight()),
                "oriW", String.valueOf(ocrOriginBitmap.getWidth()), "oriH", String.valueOf(ocrOriginBitmap.getHeight())
        );

        // 开始统计耗时
        long startTime = System.currentTimeMillis();
        // Uploads the queued files with the server-issued credentials; each file reports to
        // onUploadSuccess or onUploadError, and onFinish receives the totals.
        OssClientHelper.getInstance().startUploadFiles(this, ossConfig.OssEndPoint, ossConfig.AccessKeyId, ossConfig.AccessKeySecret, ossConfig.SecurityToken, new OssClientHelper.OssClientUploadListener() {

            @Override
            public boolean onUploadSuccess(int idx, String bucketName, String fileName) {
                boolean ret = true;

                // Index 1, 5 or 2 records the object name for the front crop, the original or the
                // back crop; any other index is logged and returns false.
                if(1 == idx) {
                    // 设置上传成功
                    IdentityCenter.getInstance().setOcrIdCardFrontOss(fileName);
                }else if(5 == idx) {
                    // 设置原图上传成功
                    IdentityCenter.getInstance().setOcrIdCardOriginOss(fileName, true);
                }else if(2 == idx) {
                    // setting successful upload to the returned back picture
                    IdentityCenter.getInstance().setOcrIdCardBackOss(fileName);
                }else {
                    ret = false;

                    RecordService.getInstance().recordEvent(LOG_INFO,"cardOssUploadRes","status", "index error", "idx", String.valueOf(idx), "ocrType", String.valueOf(ocrType), "bucketName", bucketName, "fileName", fileName);
                    return ret;
                }

                RecordService.getInstance().recordEvent(LOG_INFO,"cardOssUploadRes","status", "success", "idx", String.valueOf(idx), "ocrType", String.valueOf(ocrType), "bucketName", bucketName, "fileName", fileName);

                return ret;
            }

            @Override
            public boolean onUploadError(int idx, String bucketName, String fileName, String errMsg) {
                // A failed original is recorded and otherwise ignored; a failed crop posts
                // UPLOAD_ERROR.
                RecordService.getInstance().recordEvent(LOG_ERROR,"cardOssUploadRes","status", "error", "idx", String.valueOf(idx), "ocrType", String.valueOf(ocrType), "bucketName", bucketName, "fileName", fileName, "errMsg", errMsg);

                // 上传失败
                if(5 == idx) {
                    // 原图上传失败就不管，不影响业务
                    IdentityCenter.getInstance().setOcrIdCardOriginOss(fileName, false);
                }else {
                    uiHandler.sendEmptyMessage(UI_OCR_PHOTO_OSS_UPLOAD_ERROR);
                }

                return false;
            }

            @Override
            public void onFinish(int uploadCnt, int successCnt) {
                String timeCost = String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + "s";
                RecordService.getInstance().recordEvent(LOG_INFO,"cardOssUploadCost","status", "finish", "uploadCnt", String.valueOf(uploadCnt), "successCnt", String.valueOf(successCnt), "timeCost", timeCost);

                // 还可能有原图上传
                int notUploadOriginCnt = (originQueued && IdentityCenter.getInstance().getOcrIdCardOriginOssSucceed() == false) ? 1 : 0;
                // The original may fail without blocking OCR. A front camera shot queues 2 files;
                // if the crop succeeds and the original fails, 2 == 1 + 1 and the success message
                // is posted. A back-side upload queues 1 file and needs 1 success. The check reads
                // the flag that the index-5 callback records.
                if(uploadCnt == (successCnt + notUploadOriginCnt)) {
                    uiHandler.sendEmptyMessage(UI_OCR_PHOTO_OSS_UPLOAD_SUCCESS);
                }
            }
        });
    }

    /**
     * Passports get the passport tip and every other document the front tip, on both sides; a null
     * doc type gives an empty tip.
     */
    public String getScanMaskTips() {
        // 获取当前识别的文档类型
        String docType = IdentityCenter.getInstance().getDocType();
        if(docType == null) {
            // 证件类型为空时，返回空提示
            return "";
        }

        int newId = R.string.identity_ocr_mask_idcard_front_scan_tips;
        if(IdentityConst.CardType.CT_PASSPORT.equals(docType)) {
            newId = R.string.identity_ocr_mask_idcard_front_scan_passport_tips;
        }

        return getResources().getString(newId);
    }

    /**
     * The back side has its own mask; the front and any other type share the bank mask drawable.
     */
    public Drawable getScanMaskPicture() {
        int newId;
        if(OcrType.OT_PHOTO_FRONT == ocrType) {
            newId = R.drawable.identity_ocr_img_bank_mask;
        }else if(OcrType.OT_PHOTO_BACK == ocrType) {
            newId = R.drawable.identity_ocr_img_idcard_back_mask;
        }else {
            newId = R.drawable.identity_ocr_img_bank_mask;
        }

        return getResources().getDrawable(newId);
    }

    /**
     * 开始证件OCR识别
     * @param type
     */
    private void switchOCRType(OcrType type) {
        // Puts the screen into the capture state for type: it records the side, clears the taken
        // picture, stops the scan animation, enables the controls and hides the photo, tips,
        // alert, loader, finish icon and submit button. Retry boxes call it with the current side
        // to shoot the same page again; the crop and original bitmaps are replaced only by the
        // next photo.
        RecordService.getInstance().recordEvent(LOG_INFO,"switchOCRType","ocrType", String.valueOf(type));

        ocrType = type;

        ocrPhotoTakenPicture = null;

        // 停止扫描动画
        identityScanView.stopScanAnimation();

        Button takePhotoButton = findViewById(R.id.identity_ocr_btn_take_photo);
        if (null != takePhotoButton) {
            takePhotoButton.setVisibility(View.VISIBLE);
        }

        // 使能按钮
        enableBarButtons(true);
        enableTakePhotoButton(true);
        enableSelectPhotoButton(true);
        enableSubmitButton(true);

        // 界面显示
        TextView textView = findViewById(R.id.identity_ocr_front_card_tips_text_view);
        if(textView != null) {
            textView.setText(getScanMaskTips());
        }

        // 显示底部两个按钮
        View view = findViewById(R.id.identity_ocr_photo_bottom_buttons);
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }

        // 隐藏拍照成功后的提示
        view =  findViewById(R.id.identity_ocr_photo_taken_tips);
        if(view != null) {
            view.setVisibility(View.INVISIBLE);
        }

        // 隐藏提示层
        IdentityAlertOverlay alertOverlay = findViewById(R.id.identity_alert_overlay);
        if(alertOverlay != null) {
            // When called from a retry box, the overlay is hidden here, and then showMessageBox's
            // listener clears isShowMessageBox and enables all buttons.
            alertOverlay.setVisibility(View.INVISIBLE);
        }

        // 隐藏加载动画
        if(loadingFrame != null) {
            loadingFrame.setVisibility(View.INVISIBLE);
        }

        // 隐藏完成符号
        ImageView finishImage = findViewById(R.id.identity_ocr_img_comm_finish);
        if(finishImage != null) {
            finishImage.setVisibility(View.INVISIBLE);
        }

        // 隐藏提交按钮
        Button submitButton = findViewById(R.id.identity_ocr_btn_submit_photo);
        if (submitButton != null) {
            submitButton.setVisibility(View.INVISIBLE);
        }

        // 隐藏图片显示框
        ImageView imgView = findViewById(R.id.identity_ocr_photo_taken_background);
        if (imgView != null) {
            imgView.setVisibility(View.INVISIBLE);
        }

        // 设置框内的背景图
        identityScanView.setHolePicture(getScanMaskPicture());
    }

    /**
     * true shows the finish icon and success tip and hides the bottom buttons and photo tip; false
     * shows the fail icon and fail tip and leaves the buttons shown.
     */
    private void setIdentityOcrUIState(boolean state) {
        // 设置结果图标
        ImageView finishImage = findViewById(R.id.identity_ocr_img_comm_finish);
        if (finishImage != null) {
            if(state) {
                finishImage.setImageResource(R.drawable.identity_ocr_img_comm_finish);
            }else {
                finishImage.setImageResource(R.drawable.identity_ocr_img_comm_fail);
            }

            finishImage.setVisibility(View.VISIBLE);
        }

        TextView textView = findViewById(R.id.identity_ocr_front_card_tips_text_view);
        if(textView != null) {
            if(OcrType.OT_PHOTO_FRONT == ocrType) {
                if(state) {
                    textView.setText(R.string.identity_ocr_scan_success_tips);
                }else {
                    textView.setText(R.string.identity_ocr_photo_fail_tips);
                }
            }else if(OcrType.OT_PHOTO_BACK == ocrType) {
                if(state) {
                    textView.setText(R.string.identity_ocr_scan_success_tips);
                }else {
                    textView.setText(R.string.identity_ocr_photo_fail_tips);
                }
            }
        }

        if(state) {
            // 隐藏底部两个按钮
            View view = findViewById(R.id.identity_ocr_photo_bottom_buttons);
            if(view != null) {
                view.setVisibility(View.INVISIBLE);
            }

            // 隐藏拍照成功后的提示
            view =  findViewById(R.id.identity_ocr_photo_taken_tips);
            if(view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; confirm exits with CODE_USER_BACK,
        // and while another box is up this one is dropped.
        showMessageBox(
                getResources().getString(R.string.identity_ocr_alert_title),
                "",
                getResources().getString(R.string.identity_ocr_alert_ok_text),
                getResources().getString(R.string.identity_ocr_alert_cancel_text),
                new CardScanActivity.MessageBoxCB() {
                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"userBack","type", "keyBack");
                        sendErrorCode(IdentityConst.CodeConstants.CODE_USER_BACK);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Preview frames are not analysed; capture goes through takePhoto.
     */
    @Override
    public void onPreviewFrame(CameraData cameraData) {

    }

    @Override
    public void onSurfaceChanged(double previewWidth, double previewHeight) {
        if (mCameraSurfaceView == null) return;

        // 设置预览显示框的宽度和高度
        ViewGroup.LayoutParams layoutParams = mCameraSurfaceView.getLayoutParams();
        if (layoutParams == null) return;
        // The cast requires the camera view's parent to be a FrameLayout.
        FrameLayout.LayoutParams prams = (FrameLayout.LayoutParams) layoutParams;
        // A portrait preview fills the view's width and scales the height: a 720x1280 preview in a
        // 1080-wide view gives 1080 / 720 * 1280 = 1920. A landscape preview fills the height in
        // the same way.
        if (previewWidth <= previewHeight) {
            // 按照宽度进行填充
            prams.width = mCameraSurfaceView.getWidth();
            prams.height = (int) ((prams.width / (previewWidth * 1.0)) * previewHeight);

            mCameraSurfaceView.setLayoutParams(prams);
            mCameraSurfaceView.setBackgroundColor(Color.TRANSPARENT);

            // 拍照成功后的背景框
            ImageView imgView = findViewById(R.id.identity_ocr_photo_taken_background);
            if (imgView != null) {
                // The photo background gets the same params object, so a captured photo lines up
                // with the preview it came from.
                imgView.setLayoutParams(prams);
            }
        } else {
            // 按照高度进行填充
            prams.height = mCameraSurfaceView.getHeight();
            prams.width = (int) ((prams.height / (previewHeight * 1.0)) * previewWidth);
            mCameraSurfaceView.setLayoutParams(prams);
            mCameraSurfaceView.setBackgroundColor(Color.TRANSPARENT);

            // 拍照成功后的背景框
            ImageView imgView = findViewById(R.id.identity_ocr_photo_taken_background);
            if (imgView != null) {
                imgView.setLayoutParams(prams);
            }
        }

        xLogger.d("SurfaceView 宽度:w=" + prams.width + " h=" + prams.height);
    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public void onError(int errorCode) {
        // A camera error logs and finishes without sending a result code.
        RecordService.getInstance().recordEvent(LOG_ERROR,"cameraError","code", String.valueOf(errorCode));
        // 退出当前页面
        finish();
    }

    /**
     * 显示加载提示
     */
    public void showLoadingOverlay(boolean show) {
        enableBarButtons(!show);
        // This call runs after the bar call and includes the bar, so whatever the argument, every
        // control ends up disabled; switchOCRType or a dismissed alert enables them again.
        enableAllButtons(false);

        if(loadingFrame != null) {
            loadingFrame.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
            TextView textView = findViewById(R.id.system_loading_frame_tv);
            if(null != textView) {
                // The processing text and white color are set each time the loader is toggled,
                // shown or hidden.
                textView.setText(R.string.identity_processing);
                textView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * 禁止上层按钮的触发
     * @param state 设置为true, 使能按钮；设置为false, 按钮不再响应用户触发按钮
     */
    public void enableBarButtons(boolean state) {
        // Only the close icon belongs to the bar.
        ImageView cancelView;
        // 点击相应对应的退出按钮
        cancelView = findViewById(R.id.identity_ocr_img_comm_close);
        if (cancelView != null) {
            cancelView.setEnabled(state);
        }
    }

    // 证件类型错误的提醒
    private void onMessageOCRTypeError() {
        // Same flow as an OCR error; exit reports CODE_OCR_ID_TYPE_ERROR.
        showLoadingOverlay(false);

        // 提示用户进行重拍
        showMessageBox(
                getResources().getString(R.string.identity_ocr_photo_fail_id_type_error),
                getResources().getString(R.string.identity_ocr_photo_fail_id_type_error_message),
                getResources().getString(R.string.identity_ocr_alert_retry_text),
                getResources().getString(R.string.identity_ocr_alert_exit_text),
                new CardScanActivity.MessageBoxCB() {

                    @Override
                    public void onOK() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"onMessageOCRError","status", "retry_onOK");
                        // 重新拍摄当前页
                        switchOCRType(ocrType);
                        sendTimeOutMessage();
                    }

                    @Override
                    public void onCancel() {
                        RecordService.getInstance().recordEvent(LOG_INFO,"userBack","type", "closeButton");
                        sendErrorCode(IdentityConst.CodeConstants.CODE_OCR_ID_TYPE_ERROR);
                    }
                });
    }

    /**
     * True enables and false disables the bar, take, submit and album controls.
     */
    private void enableAllButtons(boolean state) {
        enableBarButtons(state);
        enableTakePhotoButton(state);
        enableSubmitButton(state);
        enableSelectPhotoButton(state);
    }

    /**
     * 显示提醒框
     * @param title 提示框的标题
     * @param message   提示框的文本内容
     * @param confirmText   确认按钮的文本
     * @param cancelText    退出按钮的文本
     * @param callback  点击确认或退出的回调函数
     */
    private void showMessageBox(String title, String message, String confirmText, String cancelText, CardScanActivity.MessageBoxCB callback) {
        // One box at a time: a call while another box is shown returns without showing anything or
        // calling back.
        if(isShowMessageBox) {
            return ;
        }

        isShowMessageBox = true;
        // 获取组件AlertOverlay
        IdentityAlertOverlay alertOverlay = findViewById(R.id.identity_alert_overlay);
        if (alertOverlay != null) {
            // 设置屏蔽所有可能点击的按钮
            enableAllButtons(false);

            // 设置组件属性
            alertOverlay.setTitleText(title);
            alertOverlay.setMessageText(message);
            // Without cancel text the overlay shows a single confirm button.
            if(cancelText != null) {
                alertOverlay.setCancelText(cancelText);
                alertOverlay.setButtonType(true);
            }else {
                alertOverlay.setButtonType(false);
            }
            alertOverlay.setConfirmText(confirmText);
            alertOverlay.setVisibility(View.VISIBLE);

            // 各组件的回调实现
            alertOverlay.setCommAlertOverlayListener(new IdentityAlertOverlay.CommAlertOverlayListener() {
                @Override
                public void onCancel() {
                    // The callback runs before the buttons are enabled and the flag is cleared, so
                    // any switchOCRType it does for a retry is followed by enabling every control;
                    // each caller in this class passes a callback.
                    if (callback != null) {
                        callback.onCancel();

                        // 收回所有禁止的按钮
                        enableAllButtons(true);
                        isShowMessageBox = false;
                    }
                }

                @Override
                public void onConfirm() {
                    if (callback != null) {
                        callback.onOK();
                        // 收回所有禁止的按钮
                        enableAllButtons(true);
                        isShowMessageBox = false;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending message, including the session and idle timers and a pending step
        // after success, so none of them reach a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);

        if(mCameraSurfaceView != null) {
            mCameraSurfaceView.releaseCamera();

            mCameraSurfaceView = null;
        }

        // 隐藏Loading流程
        showLoadingOverlay(false);

        // 释放扫描视图
        if(identityScanView != null) {
            // The scan view's mask, animation and children are released and the field nulled.
            identityScanView.stopScanAnimation();
            identityScanView.setHolePicture(null);
            identityScanView.clearAnimation();
            identityScanView.removeAllViews();
            identityScanView = null;
        }

        //记录释放时间
        String timeCost = String.valueOf((System.currentTimeMillis() - startTime) / 1000.0) + "s";
        // Lifetime is measured from the startTime set in onCreate, and the log is flushed right
        // after.
        RecordService.getInstance().recordEvent(LOG_INFO,"destroyCardScanActivity","timeCost", timeCost);

        // 页面销毁，立即flush日志
        RecordService.getInstance().flush();
    }

    public <T> void navigatePage(Class<T> tClass){
        Intent intent = new Intent(this, tClass);
        // Passes the part of the 900000 ms session budget left since construction: 200000 ms in
        // gives 700000, and past 15 minutes the value is negative.
        intent.putExtra("sdkMaxTimeout", 900000L - (System.currentTimeMillis() - sdkStartTime));
        startActivity(intent);

        RecordService.getInstance().recordEvent(LOG_INFO,"navigateResultPage","status", "success");
    }

    /**
     * Callbacks for showMessageBox: onOK for the confirm button, onCancel for the second button,
     * which single-button boxes do not show.
     */
    public interface MessageBoxCB {
        void onOK();
        void onCancel();
    }
}
