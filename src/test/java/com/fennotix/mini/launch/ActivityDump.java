/*
 * Starts the activity named by a system property, waits about a second of real time for background
 * answers, then prints the visible text tree and can render the window to a PNG. prepare
 * configures the singletons and the stub servers for the two supported screens before the activity
 * is built; any other activity starts with nothing prepared. dump walks the decor view depth
 * first, and idName labels each printed view.
 */
package com.fennotix.mini.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.aliyun.identity.ocr.ui.CardScanActivity;
import com.aliyun.identity.platform.IdentityCenter;
import com.aliyun.identity.platform.IdentityConst;
import com.aliyun.identity.platform.IdentityInnerParams;
import com.aliyun.identity.stub.IdentityServiceStub;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.internal.chat.CoreSettings;
import im.crisp.client.stub.ChatRelayStub;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a unit test (surefire does not pick it up by name): run by {@link Launcher}. Starts the
 * activity named by -Dlaunch.activity, prints the text of every visible TextView and, with
 * -Dlaunch.png, renders the decor view to that PNG file (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityDump {

  @Test
  public void launch() throws Exception {
    // A missing property gives null here and Class.forName then throws; Launcher checks the
    // property first.
    String name = System.getProperty("launch.activity");
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    prepare(cls);
    Activity activity = Robolectric.buildActivity(cls).setup().get();
    // the window has the focus once it shows, as on a device
    activity.onWindowFocusChanged(true);
    // a moment for the stand-ins' answers
    for (int i = 0; i < 20; i++) {
      // 20 rounds of 50 ms, about 1 s in total, each idling the main looper so results posted from
      // network threads are delivered.
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The chat's session id is printed as it stands and may still be null if the session has not
    // loaded within that second.
    if (activity instanceof ChatActivity) {
      System.out.println("chat session: " + Crisp.getSessionIdentifier(activity));
    }
    View decor = activity.getWindow().getDecorView();
    System.out.println("launched " + activity.getClass().getName());
    dump(decor, 0);

    String png = System.getProperty("launch.png");
    // An empty property counts as absent, as Launcher also treats it.
    if (png != null && !png.isEmpty()) {
      int w = decor.getWidth();
      int h = decor.getHeight();
      // createBitmap rejects a zero width or height, so this needs a decor view that has been laid
      // out with a size.
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      // Real pixels are drawn only because the class runs in NATIVE graphics mode.
      decor.draw(new Canvas(bitmap));
      try (OutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("wrote " + png + " (" + w + "x" + h + ")");
    }
  }

  /** Does the caller's part before a library screen starts: its stand-ins, settings and session. */
  private static void prepare(Class<? extends Activity> cls) throws Exception {
    if (cls == CardScanActivity.class) {
      IdentityServiceStub service = new IdentityServiceStub();
      IdentityInnerParams.OCR_SERVER_URL = service.getOcrUrl();
      IdentityCenter center = IdentityCenter.getInstance();
      center.setCertifyId("launch");
      center.setDocType(IdentityConst.CardType.CT_CHINESE_MAINLAND_CARD);
      center.setProductCode(IdentityConst.ProductType.PT_ID_OCR);
      // Two pages and the ID OCR product, matching the card scan test's setup.
      center.docPageTotalNum = 2;
      center.setOssConfig(service.newOssConfig());
      center.setResultCallback(code -> System.out.println("session result: " + code));
      System.out.println("identity service stand-in at " + service.getUrl());
    } else if (cls == ChatActivity.class) {
      ChatRelayStub relay = new ChatRelayStub();
      CoreSettings.RELAY_URL = relay.getUrl();
      CoreSettings.HELPDESK_URL = "http://127.0.0.1/helpdesk";
      Crisp.configure(RuntimeEnvironment.getApplication(), "launch-website");
      System.out.println("chat relay stand-in at " + relay.getUrl());
    }
  }

  /**
   * isShown is false for a hidden view and for everything under a hidden parent, so returning here
   * skips the whole subtree. Indentation is two spaces per level, starting at 0 for the decor
   * view, and TextViews with empty text print nothing.
   */
  private static void dump(View view, int depth) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        System.out.println("  ".repeat(depth) + idName(view) + " [" + view.getClass().getSimpleName() + "] " + text);
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        dump(group.getChildAt(i), depth + 1);
      }
    }
  }

  /**
   * A view without an id prints "(no id)"; an id with no resource entry prints in hex, so id 255
   * would read "0xff".
   */
  private static String idName(View view) {
    if (view.getId() == View.NO_ID) {
      return "(no id)";
    }
    try {
      return view.getResources().getResourceEntryName(view.getId());
    } catch (Resources.NotFoundException e) {
      return "0x" + Integer.toHexString(view.getId());
    }
  }
}
