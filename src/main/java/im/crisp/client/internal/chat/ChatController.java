/*
 * Keeps one shared conversation and turns each user or session setting into a JSON event with a
 * type property, passed to SessionLifecycle.send. An event that send refuses is stored through
 * CrispStorage and replayed when onSessionJoined runs. Messages the user writes are not stored
 * that way: sendMessage returns false and adds nothing when the relay refuses. Every message
 * added, whether sent, received or shown locally, goes into the list and then to the listener. The
 * listener is also told when a join of a different session empties the list. Helpdesk pages open
 * as view intents built from CoreSettings.HELPDESK_URL.
 */
package im.crisp.client.internal.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.data.Company;
import im.crisp.client.external.data.SessionEvent;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.internal.actions.HelpdeskRequests;
import im.crisp.client.internal.actions.ResetChatEvent;
import im.crisp.client.internal.n.GsonProvider;
import im.crisp.client.internal.session.SessionLifecycle;
import im.crisp.client.internal.storage.CrispStorage;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The chat session's controller: sends the user and session values to the relay (kept in order
 * while no session is joined, and sent once one joins), and keeps the joined session's
 * conversation that the chat screen shows.
 */
public final class ChatController {
  /** The chat screen, told of each message added to the conversation. */
  public interface Listener {
    /**
     * Called after the message is already in the list, on the thread that added it.
     */
    void onMessageAdded(@NonNull Message message);

    /**
     * Called only from onSessionJoined when the id changes. resetChat empties the list without
     * calling it.
     */
    void onMessagesCleared();
  }

  private static final ChatController instance = new ChatController();

  private final List<Message> messages = new ArrayList<>();
  private Listener listener;
  /**
   * The last joined session id. It is null until the first join, so the first join always clears
   * the list.
   */
  private String sessionId;

  public static ChatController getInstance() {
    return instance;
  }

  public List<Message> getMessages() {
    // Returns a copy, so callers cannot change the held conversation.
    return new ArrayList<>(messages);
  }

  public void setListener(@Nullable Listener listener) {
    this.listener = listener;
  }

  /**
   * Like every setter here, this returns true even when the event was only stored for later,
   * because send always returns true.
   */
  public boolean setUserEmail(String email) {
    return sendUser("email", email);
  }

  public boolean setUserPhone(String phone) {
    return sendUser("phone", phone);
  }

  public boolean setUserAvatar(URL avatar) {
    return sendUser("avatar", avatar.toString());
  }

  public boolean setUserNickname(String nickname) {
    return sendUser("nickname", nickname);
  }

  public boolean setUserCompany(Company company) {
    // For example, the result is {"type":"user:company","company":{"name":...}} with the annotated
    // field names.
    JsonObject event = event("user:company");
    event.add("company", GsonProvider.getGson().toJsonTree(company));
    return send(event);
  }

  /**
   * Each typed setter wraps one key in a new object. For example, ("plan", "pro") sends data
   * {"plan":"pro"}.
   */
  public boolean setSessionString(String key, String value) {
    JsonObject data = new JsonObject();
    data.addProperty(key, value);
    return setSessionData(data);
  }

  public boolean setSessionInt(String key, int value) {
    JsonObject data = new JsonObject();
    data.addProperty(key, value);
    return setSessionData(data);
  }

  public boolean setSessionBool(String key, boolean value) {
    JsonObject data = new JsonObject();
    data.addProperty(key, value);
    return setSessionData(data);
  }

  public boolean setSessionData(JsonObject data) {
    JsonObject event = event("session:data");
    // A deep copy, so later edits to the caller's object do not change an event that may still be
    // waiting in storage.
    event.add("data", data.deepCopy());
    return send(event);
  }

  public boolean setSessionSegments(List<String> segments, boolean override) {
    JsonObject event = event("session:segments");
    event.add("segments", GsonProvider.getGson().toJsonTree(new ArrayList<>(segments)));
    event.addProperty("override", override);
    return send(event);
  }

  public boolean pushSessionEvents(List<SessionEvent> sessionEvents) {
    JsonObject event = event("session:events");
    event.add("events", GsonProvider.getGson().toJsonTree(new ArrayList<>(sessionEvents)));
    return send(event);
  }

  /** Asks the relay for a new session; the conversation starts again. */
  public boolean resetChat(ResetChatEvent resetChatEvent) {
    // The list is emptied before sending, so the local conversation is empty even if the reset is
    // stored for later.
    messages.clear();
    return send(event(ResetChatEvent.TYPE));
  }

  /** A joined session of another conversation empties it; then the kept events are sent in order. */
  public void onSessionJoined(@NonNull String sessionId) {
    // For example, joining "s1" while sessionId is null clears the list, while joining "s1" again
    // keeps it.
    if (!sessionId.equals(this.sessionId)) {
      messages.clear();
      if (listener != null) listener.onMessagesCleared();
    }
    this.sessionId = sessionId;
    // Each stored event goes back through send, so one that is refused again is stored again
    // instead of lost.
    for (JsonElement event : CrispStorage.getInstance(Crisp.getContext()).takePendingEvents()) {
      send(event.getAsJsonObject());
    }
  }

  /** Adds messages to the conversation on this device only. */
  public void showMessages(List<Content> contents) {
    // These messages are not sent to the relay and trigger no sent or received notification.
    for (Content content : new ArrayList<>(contents)) {
      addMessage(newMessage(Message.From.OPERATOR, Message.Origin.Type.LOCAL, content));
    }
  }

  /**
   * Sends a message that the user wrote.
   *
   * @return false while no session is joined: nothing was sent
   */
  public boolean sendMessage(@NonNull Content content) {
    Message message = newMessage(Message.From.USER, Message.Origin.Type.CHAT, content);
    JsonObject event = event("message:send");
    event.add("message", JsonParser.parseString(message.toJSON()));
    // Unlike the setters, a refused message is not stored for later.
    if (!SessionLifecycle.send(event)) return false;
    addMessage(message);
    // The notification follows the local add, so listeners already find the message in the list.
    Crisp.notifyMessageSent(message);
    return true;
  }

  public void onMessageReceived(@NonNull Message message) {
    addMessage(message);
    Crisp.notifyMessageReceived(message);
  }

  public void openHelpdeskSearch() {
    openHelpdesk(helpdesk().appendPath("search"));
  }

  public void openHelpdeskArticle(HelpdeskRequests.HelpdeskArticleRequest request) {
    // For example, with no locale and a default language of "en", article "a1" with category "c"
    // becomes HELPDESK_URL/en/article/a1?category=c.
    String locale = request.locale != null ? request.locale : Locale.getDefault().getLanguage();
    Uri.Builder page = helpdesk().appendPath(locale).appendPath("article").appendPath(request.articleId);
    if (request.categoryId != null) page.appendQueryParameter("category", request.categoryId);
    if (request.referrerUrl != null) page.appendQueryParameter("referrer", request.referrerUrl);
    openHelpdesk(page);
  }

  private Uri.Builder helpdesk() {
    return Uri.parse(CoreSettings.HELPDESK_URL).buildUpon();
  }

  private void openHelpdesk(Uri.Builder page) {
    Context context = Crisp.getContext();
    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
    Intent intent = new Intent(Intent.ACTION_VIEW, page.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void addMessage(Message message) {
    messages.add(message);
    if (listener != null) listener.onMessageAdded(message);
  }

  private Message newMessage(Message.From from, Message.Origin.Type origin, Content content) {
    CrispStorage storage = CrispStorage.getInstance(Crisp.getContext());
    long now = System.currentTimeMillis();
    // The third argument is now * 1000 plus the count of held messages. For example, now 5000 with
    // 3 messages gives 5000003.
    return new Message.Builder(
            storage.getWebsiteId(),
            Crisp.getSessionIdentifier(Crisp.getContext()),
            now * 1000 + messages.size(),
            from,
            Message.Origin.fromType(origin),
            content,
            now,
            null)
        .build();
  }

  private static boolean sendUser(String field, String value) {
    // For example, setUserPhone("123") sends {"type":"user:update","field":"phone","value":"123"}.
    JsonObject event = event("user:update");
    event.addProperty("field", field);
    event.addProperty("value", value);
    return send(event);
  }

  /** @return true: the event is sent, or kept until a session joins */
  private static boolean send(JsonObject event) {
    // A refused event goes to storage and waits for onSessionJoined to replay it.
    if (!SessionLifecycle.send(event)) CrispStorage.getInstance(Crisp.getContext()).addPendingEvent(event);
    return true;
  }

  private static JsonObject event(String type) {
    JsonObject event = new JsonObject();
    // Every event starts with this type property, and callers then add their own fields.
    event.addProperty("type", type);
    return event;
  }
}
