package im.crisp.client.internal.actions;

/** Asks the relay to start a new chat session. */
public final class ResetChatEvent {
  /**
   * The event type that ChatController.resetChat sends to the relay.
   */
  public static final String TYPE = "session:reset";
}
