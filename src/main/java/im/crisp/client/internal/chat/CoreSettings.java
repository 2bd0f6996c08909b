package im.crisp.client.internal.chat;

/** The SDK's settings: whether the chat was opened, and the addresses it talks to. */
public final class CoreSettings {
  /** The relay's WebSocket address. */
  public static String RELAY_URL = null;
  /** The Helpdesk's address. */
  public static String HELPDESK_URL = null;

  /**
   * Static, so it holds for the whole process; SessionLifecycle.onStart opens nothing while it is
   * false.
   */
  private static boolean active;

  /** Set once the chat screen is created: the relay connection is opened only then. */
  public static void setActive(boolean active) {
    CoreSettings.active = active;
  }

  public static boolean isActive() {
    return active;
  }
}
