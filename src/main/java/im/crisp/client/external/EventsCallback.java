package im.crisp.client.external;

import androidx.annotation.NonNull;

import im.crisp.client.external.data.message.Message;

/**
 * Listener of the chat events, registered with {@link Crisp#addCallback(EventsCallback)}.
 */
public interface EventsCallback {
  /**
   * Every argument here is annotated non-null, so implementations may rely on that.
   */
  void onSessionLoaded(@NonNull String sessionId);

  void onChatOpened();

  void onChatClosed();

  void onMessageReceived(@NonNull Message message);

  void onMessageSent(@NonNull Message message);
}
