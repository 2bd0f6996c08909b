package im.crisp.client.internal.utils;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * Pads the view it is set on by the system bars and the keyboard, and follows the keyboard while
 * it animates.
 */
public final class WindowInsetsListener extends WindowInsetsAnimationCompat.Callback
    implements OnApplyWindowInsetsListener {
  /**
   * Null until the first onApplyWindowInsets, so animation frames before then pad nothing.
   */
  private View view;

  public WindowInsetsListener(@NonNull Window window) {
    // Nested views still get the animation callbacks after this one.
    super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
    // The window draws behind the system bars; the insets are applied as padding instead.
    WindowCompat.setDecorFitsSystemWindows(window, false);
  }

  @NonNull
  @Override
  public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
    view = v;
    applyPadding(insets);
    // CONSUMED keeps child views from receiving the same insets and padding themselves again.
    return WindowInsetsCompat.CONSUMED;
  }

  @NonNull
  @Override
  public WindowInsetsCompat onProgress(
      @NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
    applyPadding(insets);
    // Passed on unchanged so nested views can follow the animation too.
    return insets;
  }

  private void applyPadding(@NonNull WindowInsetsCompat insets) {
    if (view == null) return;
    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
    // The keyboard covers the navigation bar, so the larger value is used, not the sum: 48 and 300
    // give 300.
    view.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, ime.bottom));
  }
}
