package im.crisp.client.internal.core;

/** The chat screen's lifecycle, as the SDK needs to know it. */
public final class ChatLifecycle {
  /** The chat screen stopped: the tasks scheduled for it are dropped. */
  public static void onChatStopped() {
    // Drops every task posted through the scheduler, whatever its delay.
    MainThreadScheduler.cancelAll();
  }
}
