package im.crisp.client.internal.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/** Runs the chat screen's tasks on the main thread. */
public final class MainThreadScheduler {
  private static final Handler handler = new Handler(Looper.getMainLooper());

  public static void schedule(@NonNull Runnable task, long delayMs) {
    handler.postDelayed(task, delayMs);
  }

  /** Drops the tasks that have not run yet. */
  static void cancelAll() {
    // A null token removes every callback and message posted through this handler, and none from
    // other handlers.
    handler.removeCallbacksAndMessages(null);
  }
}
