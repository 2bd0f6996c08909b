/*
 * Keeps the SDK's state in one private SharedPreferences file, reached through a single instance.
 * Website and token ids are stored as plain strings. Settings, the joined session and the pending
 * events are stored as JSON, written and read with the shared Gson. Writing null for any value
 * removes its key; reading a missing key gives null, or an empty array for the pending events.
 */
package im.crisp.client.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.crisp.client.internal.n.GsonProvider;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;

/**
 * The SDK's stored state: website, token, settings, joined session, and the events kept while no
 * session is joined.
 */
public final class CrispStorage {
  private static final String WEBSITE_ID = "website_id";
  private static final String TOKEN_ID = "token_id";
  private static final String SETTINGS = "settings";
  private static final String SESSION_JOINED = "session_joined";
  private static final String PENDING_EVENTS = "pending_events";
  private static CrispStorage instance;

  private final SharedPreferences preferences;

  private CrispStorage(Context context) {
    preferences = context.getSharedPreferences("crisp_sdk", Context.MODE_PRIVATE);
  }

  public static synchronized CrispStorage getInstance(@NonNull Context context) {
    // The application context is kept rather than the caller's, so the instance does not hold on
    // to an activity.
    if (instance == null) instance = new CrispStorage(context.getApplicationContext());
    return instance;
  }

  public @Nullable String getWebsiteId() {
    return preferences.getString(WEBSITE_ID, null);
  }

  public void setWebsiteId(@Nullable String websiteId) {
    preferences.edit().putString(WEBSITE_ID, websiteId).apply();
  }

  public @Nullable String getTokenId() {
    return preferences.getString(TOKEN_ID, null);
  }

  public void setTokenId(@Nullable String tokenId) {
    preferences.edit().putString(TOKEN_ID, tokenId).apply();
  }

  public @Nullable SettingsEvent getSettings() {
    return read(SETTINGS, SettingsEvent.class);
  }

  public void setSettings(@Nullable SettingsEvent settings) {
    write(SETTINGS, settings);
  }

  public @Nullable SessionJoinedEvent getSessionJoined() {
    return read(SESSION_JOINED, SessionJoinedEvent.class);
  }

  public void setSessionJoined(@Nullable SessionJoinedEvent sessionJoined) {
    write(SESSION_JOINED, sessionJoined);
  }

  /**
   * Each add reads the whole array, appends to it and writes it back; adding A and then B, then
   * taking, gives [A, B].
   */
  public void addPendingEvent(@NonNull JsonObject event) {
    JsonArray events = pendingEvents();
    events.add(event);
    write(PENDING_EVENTS, events);
  }

  /** @return the kept events in order, which are no longer kept */
  public @NonNull JsonArray takePendingEvents() {
    JsonArray events = pendingEvents();
    // Writing null removes the key, so the next take returns an empty array.
    write(PENDING_EVENTS, null);
    return events;
  }

  private JsonArray pendingEvents() {
    JsonArray events = read(PENDING_EVENTS, JsonArray.class);
    return events != null ? events : new JsonArray();
  }

  public void clear() {
    preferences.edit().clear().apply();
  }

  private <T> T read(String key, Class<T> type) {
    String json = preferences.getString(key, null);
    return json == null ? null : GsonProvider.getGson().fromJson(json, type);
  }

  private void write(String key, Object value) {
    // apply() updates the in-memory values at once and writes the file in the background, so a
    // read right after a write sees the new value.
    preferences.edit().putString(key, value == null ? null : GsonProvider.getGson().toJson(value)).apply();
  }
}
