package im.crisp.client.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for the chat relay, a WebSocket server on 127.0.0.1. It joins a session per website and
 * token (the session that the join names is rejoined when it is this website and token's; else the
 * same token gets the same session, no token a new one), sends the website's settings,
 * keeps the values each session receives (user fields, company, data, segments, events,
 * messages), relays each message to the session's other connections, and lets a run or a test send
 * an operator's message.
 */
public class ChatRelayStub {
  private final MockWebServer server = new MockWebServer();
  private final Map<String, String> sessionsByToken = new HashMap<>();
  private final Map<String, String> keyOfSession = new HashMap<>();
  private final Map<String, JsonObject> values = new HashMap<>();
  private final Map<WebSocket, String> sessionOf = new HashMap<>();
  private boolean helpdeskEnabled = true;

  public ChatRelayStub() throws IOException {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse.Builder().webSocketUpgrade(new Connection()).build();
      }
    });
    server.start(InetAddress.getLoopbackAddress(), 0);
  }

  /** @return the address to set as CoreSettings.RELAY_URL */
  public String getUrl() {
    return "ws://127.0.0.1:" + server.getPort() + "/relay";
  }

  public synchronized void setHelpdeskEnabled(boolean helpdeskEnabled) {
    this.helpdeskEnabled = helpdeskEnabled;
  }

  /** @return a copy of what the session received, or null for an unknown session */
  public synchronized JsonObject getValues(String sessionId) {
    JsonObject kept = values.get(sessionId);
    return kept == null ? null : kept.deepCopy();
  }

  /** Sends an operator's text message to each connection of the session. */
  public synchronized void sendOperatorMessage(String sessionId, String text) {
    JsonObject content = new JsonObject();
    content.addProperty("text", text);
    JsonObject message = new JsonObject();
    message.add("content", content);
    message.addProperty("fingerprint", System.nanoTime());
    message.addProperty("from", "operator");
    message.addProperty("origin", "chat");
    message.addProperty("session_id", sessionId);
    message.addProperty("timestamp", System.currentTimeMillis());
    message.addProperty("type", "text");
    relay(sessionId, message, null);
  }

  public void stop() {
    synchronized (this) {
      for (WebSocket socket : sessionOf.keySet()) socket.close(1001, "relay stopped");
    }
    server.close();
  }

  private void relay(String sessionId, JsonObject message, WebSocket from) {
    JsonObject event = new JsonObject();
    event.addProperty("type", "message:received");
    event.add("message", message);
    for (Map.Entry<WebSocket, String> connection : sessionOf.entrySet()) {
      if (connection.getKey() != from && sessionId.equals(connection.getValue())) {
        connection.getKey().send(event.toString());
      }
    }
  }

  private synchronized void join(WebSocket socket, String key, boolean reuse, String stored) {
    String sessionId = stored != null && key.equals(keyOfSession.get(stored)) ? stored
        : reuse && sessionsByToken.containsKey(key) ? sessionsByToken.get(key) : "session_" + UUID.randomUUID();
    sessionsByToken.put(key, sessionId);
    keyOfSession.put(sessionId, key);
    values.computeIfAbsent(sessionId, id -> new JsonObject());
    sessionOf.put(socket, sessionId);

    JsonObject joined = new JsonObject();
    joined.addProperty("type", "session:joined");
    joined.addProperty("session_id", sessionId);
    socket.send(joined.toString());
    JsonObject settings = new JsonObject();
    settings.addProperty("type", "settings");
    settings.addProperty("helpdesk_enabled", helpdeskEnabled);
    socket.send(settings.toString());
  }

  private synchronized void keep(WebSocket socket, JsonObject event) {
    String sessionId = sessionOf.get(socket);
    if (sessionId == null) return;
    JsonObject kept = values.get(sessionId);
    switch (event.get("type").getAsString()) {
      case "user:update":
        kept.add(event.get("field").getAsString(), event.get("value"));
        break;
      case "user:company":
        kept.add("company", event.get("company"));
        break;
      case "session:data":
        if (!kept.has("data")) kept.add("data", new JsonObject());
        for (Map.Entry<String, com.google.gson.JsonElement> entry : event.getAsJsonObject("data").entrySet()) {
          kept.getAsJsonObject("data").add(entry.getKey(), entry.getValue());
        }
        break;
      case "session:segments":
        JsonArray segments = event.get("override").getAsBoolean() || !kept.has("segments")
            ? new JsonArray() : kept.getAsJsonArray("segments");
        segments.addAll(event.getAsJsonArray("segments"));
        kept.add("segments", segments);
        break;
      case "session:events":
        if (!kept.has("events")) kept.add("events", new JsonArray());
        kept.getAsJsonArray("events").addAll(event.getAsJsonArray("events"));
        break;
      case "message:send":
        if (!kept.has("messages")) kept.add("messages", new JsonArray());
        kept.getAsJsonArray("messages").add(event.get("message"));
        relay(sessionId, event.getAsJsonObject("message"), socket);
        break;
      default:
        break;
    }
  }

  private final class Connection extends WebSocketListener {
    private String key;

    @Override
    public void onMessage(WebSocket socket, String text) {
      JsonObject event = JsonParser.parseString(text).getAsJsonObject();
      String type = event.get("type").getAsString();
      if ("session:join".equals(type)) {
        boolean hasToken = event.has("token_id") && !event.get("token_id").isJsonNull();
        key = event.get("website_id").getAsString() + "/" + (hasToken ? event.get("token_id").getAsString() : "");
        boolean hasSession = event.has("session_id") && !event.get("session_id").isJsonNull();
        join(socket, key, hasToken, hasSession ? event.get("session_id").getAsString() : null);
      } else if ("session:reset".equals(type) && key != null) {
        join(socket, key, false, null);
      } else {
        keep(socket, event);
      }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
      socket.close(code, null);
      forget(socket);
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
      forget(socket);
    }
  }

  private synchronized void forget(WebSocket socket) {
    sessionOf.remove(socket);
  }
}
