package com.fennotix.mini.launch;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    String name = System.getProperty("launch.activity");
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    Activity activity = Robolectric.buildActivity(cls).setup().get();
    View decor = activity.getWindow().getDecorView();
    System.out.println("launched " + activity.getClass().getName());
    dump(decor, 0);

    String png = System.getProperty("launch.png");
    if (png != null && !png.isEmpty()) {
      int w = decor.getWidth();
      int h = decor.getHeight();
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      try (OutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("wrote " + png + " (" + w + "x" + h + ")");
    }
  }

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
