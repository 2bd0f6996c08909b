package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

/** The website's chat settings, sent by the relay. */
public final class SettingsEvent {
  /**
   * When the key is absent, Gson leaves this false.
   */
  @SerializedName("helpdesk_enabled")
  private boolean helpdeskEnabled;

  public boolean isHelpdeskEnabled() {
    return helpdeskEnabled;
  }
}
