package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

/** The relay joined the chat session. */
public final class SessionJoinedEvent {
  /**
   * This key is used both when reading from the relay and when writing to storage.
   */
  @SerializedName("session_id")
  private String sessionId;

  public String getSessionId() {
    return sessionId;
  }
}
