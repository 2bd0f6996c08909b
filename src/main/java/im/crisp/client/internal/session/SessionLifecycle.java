/*
 * Keeps one WebSocket to the relay in static state and joins a chat session over it. onStart opens
 * the socket and sends a session:join request. The listener handles the relay's events on the main
 * thread: it stores the joined session and the settings, and it hands received messages to the
 * chat controller. send works only after a session:joined event has arrived. onStop, a close from
 * the relay or a failure clears the socket and the joined flag, so a later onStart can connect
 * again.
 */
package im.crisp.client.internal.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.internal.chat.ChatController;
import im.crisp.client.internal.chat.CoreSettings;
import im.crisp.client.internal.n.GsonProvider;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.storage.CrispStorage;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The relay connection of the chat session: opened while the chat screen is started, for the
 * configured website and token, and the stored session to rejoin. The relay's events are handled
 * on the main thread.
 */
public final class SessionLifecycle {
  private static final String TAG = "Crisp";
  private static final OkHttpClient client = new OkHttpClient();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  private static WebSocket socket;
  private static boolean joined;

  public static void onStart(@NonNull Context context) {
    CrispStorage storage = CrispStorage.getInstance(context);
    String websiteId = storage.getWebsiteId();
    // Nothing is opened while the chat screen is inactive or a socket is already open, nor without
    // a stored website or a relay address.
    if (!CoreSettings.isActive() || socket != null || websiteId == null || CoreSettings.RELAY_URL == null) return;
    socket = client.newWebSocket(new Request.Builder().url(CoreSettings.RELAY_URL).build(), new RelayListener(storage));
    JsonObject join = new JsonObject();
    join.addProperty("type", "session:join");
    join.addProperty("website_id", websiteId);
    join.addProperty("token_id", storage.getTokenId());
    SessionJoinedEvent stored = storage.getSessionJoined();
    // A session stored by an earlier join is sent so the relay can rejoin it; without one the
    // session_id member is null.
    join.addProperty("session_id", stored != null ? stored.getSessionId() : null);
    socket.send(join.toString());
  }

  public static void onStop(@NonNull Context context) {
    if (socket != null) socket.close(1000, "chat closed");
    socket = null;
    joined = false;
  }

  /** @return false while no session is joined: the event is not sent */
  public static boolean send(@NonNull JsonObject event) {
    return joined && socket != null && socket.send(event.toString());
  }

  private static final class RelayListener extends WebSocketListener {
    private final CrispStorage storage;

    RelayListener(CrispStorage storage) {
      this.storage = storage;
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
      mainHandler.post(() -> {
        // Events from a socket that onStop or a drop has already replaced are ignored.
        if (webSocket != socket) return;
        JsonObject event = GsonProvider.getGson().fromJson(text, JsonObject.class);
        String type = event.get("type").getAsString();
        // Event types other than the three below fall through every branch and are ignored.
        if ("session:joined".equals(type)) {
          SessionJoinedEvent sessionJoined = GsonProvider.getGson().fromJson(event, SessionJoinedEvent.class);
          storage.setSessionJoined(sessionJoined);
          // joined is set before the controller and Crisp are told, so a send made during those
          // calls already goes out.
          joined = true;
          ChatController.getInstance().onSessionJoined(sessionJoined.getSessionId());
          Crisp.startSession(sessionJoined.getSessionId());
        } else if ("settings".equals(type)) {
          SettingsEvent settings = GsonProvider.getGson().fromJson(event, SettingsEvent.class);
          storage.setSettings(settings);
          Crisp.handleSettingsEvent(settings);
        } else if ("message:received".equals(type)) {
          Message message = GsonProvider.getGson().fromJson(event.get("message"), Message.class);
          ChatController.getInstance().onMessageReceived(message);
        }
      });
    }

    @Override
    public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
      // Closing with 1000 answers the relay's close and completes the closing handshake.
      webSocket.close(1000, null);
      dropped(webSocket);
    }

    @Override
    public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
      Log.w(TAG, "relay connection failed: " + t);
      dropped(webSocket);
    }

    private void dropped(WebSocket webSocket) {
      mainHandler.post(() -> {
        // Only the current socket is cleared, so a late callback from an old socket cannot drop a
        // newer connection.
        if (webSocket != socket) return;
        socket = null;
        joined = false;
      });
    }
  }
}
