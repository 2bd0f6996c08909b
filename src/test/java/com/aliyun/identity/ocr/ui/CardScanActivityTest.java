/*
 * Drives CardScanActivity under Robolectric through its photo, album, upload and OCR paths against
 * an IdentityServiceStub, and checks the result codes, the stored OSS objects and the screen that
 * follows. Before each test the IdentityCenter singleton gets a certify id, a mainland ID card
 * type, the ID OCR product, two pages, the stub's OSS config and a callback that collects codes;
 * only then is the activity built. Camera shots come from ShadowPictureCamera's static picture,
 * and album picks are JPEG files with an EXIF orientation, handed back through a simulated
 * ACTION_PICK result. Background work is awaited by polling while the main looper is idled. Error
 * paths are answered through the alert overlay's confirm and cancel buttons.
 */
package com.aliyun.identity.ocr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.aliyun.identity.ocr.R;
import com.aliyun.identity.platform.FinalVerifyActivity;
import com.aliyun.identity.platform.IdentityCenter;
import com.aliyun.identity.platform.IdentityConst;
import com.aliyun.identity.platform.IdentityConst.CodeConstants;
import com.aliyun.identity.platform.IdentityInnerParams;
import com.aliyun.identity.platform.config.OSSConfig;
import com.aliyun.identity.stub.IdentityServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * ShadowPictureCamera replaces the camera's takePicture so the jpeg callback receives the bytes a
 * test set, not empty bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class CardScanActivityTest {

    /**
     * Created fresh for every test and stopped in stop(); its OCR URL goes into the static
     * OCR_SERVER_URL, so a test that rewrites that static changes where the activity sends its
     * requests.
     */
    private IdentityServiceStub service;
    /**
     * Every code the session reports, in order; tests compare the whole list, so a missing, extra
     * or duplicate report fails them.
     */
    private final List<String> codes = new ArrayList<>();
    private CardScanActivity activity;

    /**
     * All IdentityCenter settings are in place before buildActivity().setup() takes the activity
     * through create, start and resume; docPageTotalNum = 2 is why the first test has to
     * photograph two pages.
     */
    @Before
    public void startSession() throws Exception {
        service = new IdentityServiceStub();
        // OCR_SERVER_URL is static and outlives a test, so it is set again here every time.
        IdentityInnerParams.OCR_SERVER_URL = service.getOcrUrl();
        IdentityCenter center = IdentityCenter.getInstance();
        center.setCertifyId("certify-1");
        center.setDocType(IdentityConst.CardType.CT_CHINESE_MAINLAND_CARD);
        center.setProductCode(IdentityConst.ProductType.PT_ID_OCR);
        center.docPageTotalNum = 2;
        center.setOssConfig(service.newOssConfig());
        center.setResultCallback(codes::add);
        activity = Robolectric.buildActivity(CardScanActivity.class).setup().get();
    }

    /**
     * ENABLE_SHOW_OCR_RESULT is static and one test turns it on, so it is switched back off here;
     * sendResAndExit(null) ends the singleton's session before the next test configures it again.
     */
    @After
    public void stop() {
        IdentityInnerParams.ENABLE_SHOW_OCR_RESULT = false;
        IdentityCenter.getInstance().sendResAndExit(null);
        service.stop();
    }

    /**
     * The tests choose outcomes by picture size alone, so a uniform colour is enough: 150x90 leads
     * to the poor-quality path, 300x400 to the wrong card type and 640x480 to success.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Polls at most 500 times with 20 ms sleeps, about 500 x 20 = 10 000 ms, idling the main
     * looper each round so results posted from background threads run; the final assert fails the
     * test if the condition never held.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * performClick returns true only when a click listener ran, so the assert also checks that the
     * button is wired; idling then runs what the click posted.
     */
    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The picture must be set before the take-photo click, because the shadow hands it to the jpeg
     * callback during that click; submitting then sends it.
     */
    private void photograph(int width, int height) throws Exception {
        ShadowPictureCamera.picture = jpeg(width, height);
        click(R.id.identity_ocr_btn_take_photo);
        click(R.id.identity_ocr_btn_submit_photo);
    }

    /** Ends a page: waits for its OCR success, then for the blink that moves on. */
    private void awaitPageSuccess() throws Exception {
        waitUntil(() -> shown(R.id.identity_ocr_img_comm_finish));
        // idleFor advances the paused looper's clock and runs delayed posts due within 300 ms; the
        // later asserts on the mask, on isFinishing and on the next activity rely on them having
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The nanoTime suffix gives each pick its own file, so repeated picks in one test do not
     * overwrite each other. The EXIF orientation is written into the saved file, so the activity
     * has to read it back from the Uri.
     */
    private void pickFromAlbum(int width, int height, int exifOrientation) throws Exception {
        File file = new File(activity.getCacheDir(), "album_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();

        // With the permission already granted, the select button goes straight to the picker; the
        // refused-permission test shows the other branch.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(R.id.identity_ocr_btn_select_photo);
        // The started intent is popped and passed back to receiveResult, which matches the result
        // to that request; the assert checks that a picker was asked for.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Returns the dialog's title, so callers can tell the dialogs apart by comparing it with
     * string resources.
     */
    private String awaitDialog() throws Exception {
        waitUntil(() -> shown(R.id.identity_alert_overlay));
        return ((TextView) activity.findViewById(R.id.identity_alert_title)).getText().toString();
    }

    private void answer(int buttonId) throws Exception {
        click(buttonId);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void cameraPhotosOfBothPagesGoToTheFinalStep() throws Exception {
        photograph(640, 480);
        awaitPageSuccess();
        String frontName = IdentityCenter.getInstance().getOcrIdCardFrontOss();
        assertNotNull(service.getObject(frontName));
        assertNotNull(service.getObject(IdentityCenter.getInstance().getOcrIdCardOriginOss()));
        // The OCR info stored for the 640x480 photo reads a width of 480.
        assertEquals("480", IdentityCenter.getInstance().getOcrIdCardFront().ocrResult.ocrInfo.get("width"));
        // After the first page succeeds, the scan mask has switched to the back-of-card drawable
        // and the activity is still running.
        assertEquals(activity.getDrawable(R.drawable.identity_ocr_img_idcard_back_mask).getConstantState(),
                activity.getScanMaskPicture().getConstantState());
        assertTrue(!activity.isFinishing());

        photograph(640, 480);
        awaitPageSuccess();
        assertNotNull(service.getObject(IdentityCenter.getInstance().getOcrIdCardBackOss()));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalVerifyActivity.class.getName(), next.getComponent().getClassName());

        // Building FinalVerifyActivity from the intent reports CODE_SUCCESS exactly once and
        // clears the certify id.
        Robolectric.buildActivity(FinalVerifyActivity.class, next).setup();
        assertEquals(List.of(CodeConstants.CODE_SUCCESS), codes);
        assertNull(IdentityCenter.getInstance().getCertifyId());
    }

    @Test
    public void albumPictureIsTurnedByItsExifAndSentWithoutTheOriginal() throws Exception {
        IdentityCenter.getInstance().docPageTotalNum = 1;
        pickFromAlbum(240, 400, ExifInterface.ORIENTATION_ROTATE_90);
        awaitPageSuccess();
        Bitmap sent = IdentityCenter.getInstance().getOcrIdCardFrontRoiBitmap();
        assertEquals(400, sent.getWidth());
        assertEquals(240, sent.getHeight());
        assertNull(IdentityCenter.getInstance().getOcrIdCardOriginOss());
        assertTrue(IdentityCenter.getInstance().isAlbumPhotoSuccess());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStoragePermissionShowsWhyItIsNeeded() throws Exception {
        click(R.id.identity_ocr_select_photo_tips);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(3000, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.identity_tip_permission_storage), awaitDialog());
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void ocrErrorRetriesThePageThenExits() throws Exception {
        IdentityServiceStub otherService = new IdentityServiceStub();
        IdentityInnerParams.OCR_SERVER_URL = otherService.getOcrUrl();
        photograph(640, 480);
        assertEquals(activity.getString(R.string.identity_ocr_alert_title_photo_identity_fail), awaitDialog());
        answer(R.id.identity_alert_confirm);
        assertTrue(shown(R.id.identity_ocr_btn_take_photo));
        assertTrue(!shown(R.id.identity_ocr_btn_submit_photo));

        photograph(640, 480);
        awaitDialog();
        answer(R.id.identity_alert_cancel);
        assertEquals(List.of(CodeConstants.CODE_USER_BACK), codes);
        assertTrue(activity.isFinishing());
        otherService.stop();
    }

    @Test
    public void wrongCardTypeRetriesThenExitsWithItsCode() throws Exception {
        pickFromAlbum(300, 400, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(activity.getString(R.string.identity_ocr_photo_fail_id_type_error), awaitDialog());
        answer(R.id.identity_alert_confirm);
        pickFromAlbum(300, 400, ExifInterface.ORIENTATION_NORMAL);
        awaitDialog();
        answer(R.id.identity_alert_cancel);
        assertEquals(List.of(CodeConstants.CODE_OCR_ID_TYPE_ERROR), codes);
    }

    @Test
    public void poorPictureRetriesUntilTheRetriesRunOut() throws Exception {
        for (int i = 0; i < IdentityInnerParams.MAX_ERROR_TIMES; i++) {
            pickFromAlbum(150, 90, ExifInterface.ORIENTATION_NORMAL);
            assertEquals(activity.getString(R.string.identity_ocr_alert_scan_message_timeout), awaitDialog());
            answer(R.id.identity_alert_confirm);
        }
        pickFromAlbum(640, 480, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(activity.getString(R.string.identity_ocr_alert_title_scan_max_timeout), awaitDialog());
        assertTrue(!shown(R.id.identity_alert_cancel));
        answer(R.id.identity_alert_confirm);
        assertEquals(List.of(CodeConstants.CODE_OUT_TIME), codes);
    }

    @Test
    public void poorPictureExitsWithMissingKeyInfo() throws Exception {
        pickFromAlbum(150, 90, ExifInterface.ORIENTATION_NORMAL);
        awaitDialog();
        answer(R.id.identity_alert_cancel);
        assertEquals(List.of(CodeConstants.CODE_MISS_KEY_INFO), codes);
    }

    @Test
    public void networkErrorRetriesWithThePictureInlineOrExitsWithTheNetworkCode() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address, so the OCR request
        // fails and the single-timeout dialog appears.
        IdentityInnerParams.OCR_SERVER_URL = "http://127.0.0.1:1/ocr";
        photograph(640, 480);
        assertEquals(activity.getString(R.string.identity_ocr_alert_title_scan_single_timeout), awaitDialog());
        // The working URL is restored before confirm, so the retry reaches the service and the
        // page succeeds; that success adds no code because a second page is still due.
        IdentityInnerParams.OCR_SERVER_URL = service.getOcrUrl();
        answer(R.id.identity_alert_confirm);
        awaitPageSuccess();

        IdentityInnerParams.OCR_SERVER_URL = "http://127.0.0.1:1/ocr";
        photograph(640, 480);
        awaitDialog();
        answer(R.id.identity_alert_cancel);
        // The network code is reported with the suffix _1006, as the only code in the list.
        assertEquals(List.of(CodeConstants.CODE_NETWORK_ERROR + "_1006"), codes);
    }

    @Test
    public void uploadErrorGoesOnWithThePictureInline() throws Exception {
        OSSConfig wrongCredentials = service.newOssConfig();
        wrongCredentials.AccessKeySecret = "wrong";
        IdentityCenter.getInstance().setOssConfig(wrongCredentials);
        photograph(640, 480);
        awaitPageSuccess();
        assertNull(IdentityCenter.getInstance().getOcrIdCardFrontOss());
        assertEquals("OCR_ID_FACE", IdentityCenter.getInstance().getOcrIdCardFront().ocrResult.ocrInfo.get("side"));

        IdentityCenter.getInstance().setOssConfig(service.newOssConfig());
        photograph(640, 480);
        awaitPageSuccess();
        assertNotNull(service.getObject(IdentityCenter.getInstance().getOcrIdCardBackOss()));
    }

    @Test
    public void closeButtonAndBackKeyAskBeforeLeaving() throws Exception {
        click(R.id.identity_ocr_img_comm_close);
        assertEquals(activity.getString(R.string.identity_ocr_alert_title), awaitDialog());
        answer(R.id.identity_alert_cancel);
        assertTrue(!shown(R.id.identity_alert_overlay));
        assertTrue(activity.findViewById(R.id.identity_ocr_img_comm_close).isEnabled());

        activity.onBackPressed();
        awaitDialog();
        answer(R.id.identity_alert_confirm);
        assertEquals(List.of(CodeConstants.CODE_USER_BACK), codes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idlePageShowsTheTimeOutDialog() throws Exception {
        // Advancing the clock by CARD_OCR_TIME_OUT_PERIOD seconds without any action brings up the
        // retry dialog; confirm reports no code, so the session goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(IdentityInnerParams.CARD_OCR_TIME_OUT_PERIOD));
        assertEquals(activity.getString(R.string.identity_message_box_title_retry_face_scan), awaitDialog());
        answer(R.id.identity_alert_confirm);
        assertTrue(codes.isEmpty());
    }

    @Test
    public void resultScreenShowsTheFieldsAndConfirmGoesOn() throws Exception {
        IdentityInnerParams.ENABLE_SHOW_OCR_RESULT = true;
        IdentityCenter.getInstance().docPageTotalNum = 1;
        IdentityCenter.getInstance().setDocType(IdentityConst.CardType.CT_HK_NEW_IDCARD);
        photograph(640, 480);
        awaitPageSuccess();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HKIDCardResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getLongExtra("sdkMaxTimeout", 0) > 890000L);
        next.putExtra("sdkMaxTimeout", 1000L);

        HKIDCardResultActivity result = Robolectric.buildActivity(HKIDCardResultActivity.class, next).setup().get();
        TextView firstField = (TextView) ((android.view.ViewGroup) result.findViewById(R.id.identity_ocr_result_fields)).getChildAt(0);
        assertTrue(firstField.getText().toString().matches("(side|width|height): .+"));
        result.findViewById(R.id.identity_ocr_result_confirm).performClick();
        assertEquals(FinalVerifyActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        OcrResultBaseActivity timedOut = Robolectric.buildActivity(HKIDCardResultActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(timedOut.isFinishing());
        // The callback is set again before the third screen so its back-press code is collected
        // too; the list then holds the timeout code followed by the user-back code.
        IdentityCenter.getInstance().setResultCallback(codes::add);
        Robolectric.buildActivity(HKIDCardResultActivity.class, next).setup().get().onBackPressed();
        assertEquals(List.of(CodeConstants.CODE_OCR_SDK_MAX_TIME_OUT, CodeConstants.CODE_USER_BACK), codes);
    }

    @Test
    public void eKycGoesOnToTheFaceStep() throws Exception {
        IdentityCenter.getInstance().docPageTotalNum = 1;
        IdentityCenter.getInstance().setProductCode(IdentityConst.ProductType.PT_EKYC);
        photograph(640, 480);
        awaitPageSuccess();
        assertTrue(activity.isFinishing());
        activity.onDestroy();
        assertTrue(ShadowLog.getLogsForTag("RecordService").stream()
                .anyMatch(log -> log.msg.startsWith("LOG_INFO onClickStartFaceView status=success")));
    }
}
