package im.crisp.client.external;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import im.crisp.client.external.data.Company;
import im.crisp.client.external.data.SessionEvent;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.internal.core.ChatLifecycle;
import im.crisp.client.internal.storage.CrispStorage;
import im.crisp.client.internal.chat.ChatController;
import im.crisp.client.internal.actions.HelpdeskRequests;
import im.crisp.client.internal.actions.ResetChatEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.utils.JsonUtils;
import im.crisp.client.internal.utils.UrlValidator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main <i>Crisp Mobile Chat SDK</i> class that provides public static methods to configure and
 * handle basic tasks of the SDK.
 *
 * <p>Values set before the chat session is loaded are kept pending and sent once the session
 * starts.
 */
public final class Crisp {
  public static final String TAG = "Crisp";
  public static final boolean ENABLE_LOGGING = false;
  public static final boolean ENABLE_DEBUG_LOGGING = false;
  public static final boolean ENABLE_TRACING = false;

  /*
   * DATA
   */
  private static Context appContext;

  private static String pendingAvatarUrl;
  private static Company pendingCompany;
  private static String pendingEmail;
  private static String pendingNickname;
  private static String pendingPhone;
  private static final JsonObject sessionProperties = new JsonObject();
  private static final ArrayList<SessionEvent> pendingSessionEvents = new ArrayList<>();
  private static ArrayList<String> pendingSegments = new ArrayList<>();
  private static boolean pendingSegmentsReplace;

  private static final ArrayList<Content> pendingMessages = new ArrayList<>();
  private static HelpdeskRequests.HelpdeskArticleRequest pendingHelpdeskArticle;
  private static boolean helpdeskPending;
  private static boolean sessionLoaded;
  private static boolean chatOpened;
  private static boolean tokenLocked;

  /*
   * DATA - CALLBACKS
   */
  private static final ArrayList<EventsCallback> callbacks = new ArrayList<>();

  /*
   * PUBLIC
   */

  /**
   * Configure the SDK with a desired Crisp website ID.
   *
   * @param context a desired context to access the SDK storage
   * @param websiteID the desired Crisp website ID
   */
  public static void configure(@NonNull Context context, @NonNull String websiteID) {
    configure(context, websiteID, null);
  }

  /**
   * Configure the SDK with a desired Crisp website ID and token ID. Ignored while the token is
   * locked.
   *
   * @param context a desired context to access the SDK storage
   * @param websiteID the desired Crisp website ID
   * @param tokenID the desired Crisp token ID
   */
  public static void configure(
      @NonNull Context context, @NonNull String websiteID, @Nullable String tokenID) {
    if (tokenLocked) {
      return;
    }
    Context appContext = context.getApplicationContext();
    CrispStorage crispStorage = CrispStorage.getInstance(appContext);
    String prevWebsiteID = crispStorage.getWebsiteId();
    // A first configuration, where no ID is stored yet, counts as a change and so also resets the
    // pending state.
    boolean websiteChanged = (prevWebsiteID == null || !prevWebsiteID.equals(websiteID));

    // Associate the chat instance with the passed token
    crispStorage.setWebsiteId(websiteID);
    // The token is always overwritten, so configuring without a token clears any stored one.
    crispStorage.setTokenId(tokenID);

    // The events kept for the previous website are dropped as well
    if (websiteChanged) crispStorage.takePendingEvents();
    // Reset the session state if the Crisp website ID has been changed
    if (websiteChanged) resetState();
  }

  /**
   * Assign the Application Context for the Chat SDK.
   *
   * @param context a desired context
   */
  static void setContext(@NonNull Context context) {
    Crisp.appContext = context.getApplicationContext();
  }

  /**
   * Get a reference to the Application Context of the chat session.
   *
   * @return the Application Context assigned by {@link Crisp#setContext(Context)}
   */
  public static Context getContext() {
    return appContext;
  }

  /**
   * Lock the stored token: later calls to {@link #configure(Context, String, String)} and
   * {@link #setTokenID(Context, String)} are ignored.
   */
  public static void lockToken() {
    tokenLocked = true;
  }

  /** Unlock the stored token and mark the session as not loaded. */
  public static void unlockToken() {
    tokenLocked = false;
    // Later setters queue their values as pending until startSession runs again.
    sessionLoaded = false;
  }

  /**
   * Reset SDK to its initial state by clearing the storage and the pending state.
   *
   * @param context a desired context to access the SDK storage
   */
  public static void reset(@NonNull Context context) {
    // Empty the cache
    CrispStorage.getInstance(context.getApplicationContext()).clear();
    // Reset the internal SDK state
    resetState();
  }

  /**
   * Reset the chat session. If the session is not loaded yet, the SDK is reset instead.
   *
   * @param context a desired context to access the SDK storage
   * @see #reset(Context)
   */
  public static void resetChatSession(@NonNull Context context) {
    // Only a loaded session can be reset through the controller; before that, the storage and the
    // pending values are wiped.
    if (sessionLoaded) {
      final ResetChatEvent resetChatEvent = new ResetChatEvent();
      ChatController.getInstance().resetChat(resetChatEvent);
    } else {
      reset(context);
    }
  }

  /**
   * Open the Helpdesk search. If the settings are not available yet, the request is queued.
   *
   * @param context a desired context to access the SDK storage
   * @see Crisp#openHelpdeskArticle(Context, String, String)
   */
  public static void searchHelpdesk(@NonNull Context context) {
    final CrispStorage crispStorage = CrispStorage.getInstance(context.getApplicationContext());
    final SettingsEvent settings = crispStorage.getSettings();
    if (settings != null) {
      onSettingsReceived(settings);
    } else {
      // A search request replaces any pending article request, so only the latest helpdesk request
      // is kept.
      pendingHelpdeskArticle = null;
      helpdeskPending = true;
    }
  }

  /**
   * Open a Helpdesk article. The request is kept until it can be handled.
   *
   * @param context a desired context
   * @param localeId a desired locale ID, e.g. <i>en</i>
   * @param articleId a desired Helpdesk article ID
   * @see Crisp#openHelpdeskArticle(Context, String, String, String)
   */
  public static void openHelpdeskArticle(
      @NonNull Context context,
      @Nullable String localeId,
      @NonNull String articleId) {
    openHelpdeskArticle(context, localeId, articleId, null, null);
  }

  /**
   * Open a Helpdesk article. The request is kept until it can be handled.
   *
   * @param context a desired context
   * @param localeId a desired locale ID, e.g. <i>en</i>
   * @param articleId a desired Helpdesk article ID
   * @param categoryId a desired Helpdesk category ID
   * @see Crisp#openHelpdeskArticle(Context, String, String)
   */
  public static void openHelpdeskArticle(
      @NonNull Context context,
      @Nullable String localeId,
      @NonNull String articleId,
      @Nullable String categoryId) {
    openHelpdeskArticle(context, localeId, articleId, categoryId, null);
  }

  /**
   * Open a Helpdesk article. The request is kept until it can be handled.
   *
   * @param context a desired context
   * @param localeId a desired locale id, i.e. <i>en</i>
   * @param articleId a desired Helpdesk article id
   * @param categoryId a desired Helpdesk category id
   * @param referrerUrl a desired URL from which the user comes from
   */
  public static void openHelpdeskArticle(
      @NonNull Context context,
      @Nullable String localeId,
      @NonNull String articleId,
      @Nullable String categoryId,
      @Nullable String referrerUrl) {
    // An article request replaces a pending search. It stays pending until the settings are stored
    // and the chat is open.
    helpdeskPending = false;
    pendingHelpdeskArticle =
        new HelpdeskRequests.HelpdeskArticleRequest(localeId, articleId, categoryId, referrerUrl);
    openPendingHelpdesk(context, pendingHelpdeskArticle);
  }

  /**
   * Get the current chat session ID.
   *
   * @param context a desired context to access the SDK storage
   * @return current chat session ID or <b>null</b> if the session has not been loaded.
   * @see Crisp#startSession(String)
   */
  public static @Nullable String getSessionIdentifier(@NonNull Context context) {
    String sessionID = null;

    // Before the session is loaded this returns null, even if a joined session is stored.
    if (sessionLoaded) {
      Context appContext = context.getApplicationContext();
      SessionJoinedEvent sessionJoinedEvent = CrispStorage.getInstance(appContext).getSessionJoined();
      if (sessionJoinedEvent != null) {
        sessionID = sessionJoinedEvent.getSessionId();
      }
    }

    return sessionID;
  }

  /**
   * Store a given token ID, unless the token is locked or the SDK is not configured.
   *
   * @param context a desired context to access the SDK storage
   * @param tokenID a desired token ID
   */
  public static void setTokenID(@NonNull Context context, @NonNull String tokenID) {
    Context appContext = context.getApplicationContext();
    CrispStorage crispStorage = CrispStorage.getInstance(appContext);
    // The storage instance is fetched first, but nothing is written while the token is locked or
    // no website ID is stored.
    if (tokenLocked) return;
    if (crispStorage.getWebsiteId() == null) return;
    crispStorage.setTokenId(tokenID);
  }

  /**
   * Update the user email address.
   *
   * @param email a desired email address
   * @return true if value is valid, false otherwise.
   */
  public static boolean setUserEmail(@Nullable String email) {
    if (!UrlValidator.isValidEmail(email)) {
      return false;
    }
    if (!sessionLoaded) {
      pendingEmail = email;
    } else {
      boolean validString = ChatController.getInstance().setUserEmail(email);
      // The pending value is kept when the controller rejects it, so startSession will retry it.
      // setUserPhone and setUserAvatar follow the same rule.
      if (validString) pendingEmail = null;
    }
    return true;
  }

  /**
   * Update the user phone number.
   *
   * @param phone a desired phone number
   * @return true if value is valid, false otherwise.
   */
  public static boolean setUserPhone(@Nullable String phone) {
    if (!UrlValidator.isValidPhone(phone)) {
      return false;
    }
    if (!sessionLoaded) {
      pendingPhone = phone;
    } else {
      boolean validString = ChatController.getInstance().setUserPhone(phone);
      if (validString) pendingPhone = null;
    }
    return true;
  }

  /**
   * Update the user avatar.
   *
   * @param avatar a desired avatar URL
   * @return true if value is valid, false otherwise.
   */
  public static boolean setUserAvatar(@Nullable String avatar) {
    URL avatarUrl = UrlValidator.parseUrl(avatar);
    if (avatarUrl == null) {
      return false;
    }
    if (!sessionLoaded) {
      // The raw string is stored, and startSession parses it again.
      pendingAvatarUrl = avatar;
    } else {
      boolean validAvatar = ChatController.getInstance().setUserAvatar(avatarUrl);
      if (validAvatar) pendingAvatarUrl = null;
    }
    return true;
  }

  /**
   * Update the user nickname.
   *
   * @param nickname a desired user nickname.
   */
  public static void setUserNickname(@Nullable String nickname) {
    if (!sessionLoaded) {
      pendingNickname = nickname;
    } else {
      boolean validString = ChatController.getInstance().setUserNickname(nickname);
      if (validString) pendingNickname = null;
    }
  }

  /**
   * Update the user company.
   *
   * @param company a desired user company.
   */
  public static void setUserCompany(@NonNull Company company) {
    if (!sessionLoaded) {
      pendingCompany = company;
    } else {
      boolean validCompany = ChatController.getInstance().setUserCompany(company);
      if (validCompany) pendingCompany = null;
    }
  }

  /**
   * Update the chat session data field.
   *
   * @param key a desired data field key to associate the <i>value</i>.
   * @param value a desired data field value.
   */
  public static void setSessionString(@NonNull String key, @NonNull String value) {
    if (!sessionLoaded) {
      // Keys are merged into one JSON object, so a repeated key keeps only its last value,
      // whatever setter was used.
      sessionProperties.addProperty(key, value);
    } else {
      ChatController.getInstance().setSessionString(key, value);
    }
  }

  /**
   * Update the chat session data field.
   *
   * @param key a desired data field key to associate the <i>value</i>.
   * @param value a desired data field value.
   */
  public static void setSessionInt(@NonNull String key, int value) {
    if (!sessionLoaded) {
      sessionProperties.addProperty(key, value);
    } else {
      ChatController.getInstance().setSessionInt(key, value);
    }
  }

  /**
   * Update the chat session data field.
   *
   * @param key a desired data field key to associate the <i>value</i>.
   * @param value a desired data field value.
   */
  public static void setSessionBool(@NonNull String key, boolean value) {
    if (!sessionLoaded) {
      sessionProperties.addProperty(key, value);
    } else {
      ChatController.getInstance().setSessionBool(key, value);
    }
  }

  /**
   * Add given chat session segment.
   *
   * @param segment a desired segment.
   * @see Crisp#setSessionSegments(List, boolean)
   */
  public static void setSessionSegment(@NonNull String segment) {
    setSessionSegment(segment, false);
  }

  /**
   * Adds or replaces a chat session segment.
   *
   * @param segment a desired segment.
   * @param override indicates whether the segment must replace the existing ones.
   */
  public static void setSessionSegment(@NonNull String segment, boolean override) {
    // The list is mutable because it can become pendingSegments, which later gets addAll.
    List<String> segmentList = new ArrayList<>(Collections.singleton(segment));
    setSessionSegments(segmentList, override);
  }

  /**
   * Add given chat session segments.
   *
   * @param segments a desired segment list
   * @see Crisp#setSessionSegments(List, boolean)
   */
  public static void setSessionSegments(@NonNull List<String> segments) {
    setSessionSegments(segments, false);
  }

  /**
   * Adds or replaces list of chat session segments.
   *
   * @param segments desired segment list
   * @param override indicates whether the given segments must replace existing ones.
   */
  public static void setSessionSegments(@NonNull List<String> segments, boolean override) {
    if (!sessionLoaded) {
      if (override) {
        // Replace discards the queued segments. A later add without override appends to them,
        // while still keeping the replace flag.
        pendingSegments = new ArrayList<>(segments);
        pendingSegmentsReplace = true;
      } else {
        pendingSegments.addAll(segments);
      }
    } else {
      boolean validSegment = ChatController.getInstance().setSessionSegments(segments, override);
      if (validSegment) {
        // On success the queue is cleared even when the call came from startSession passing that
        // same list.
        pendingSegments.clear();
        pendingSegmentsReplace = false;
      }
    }
  }

  /**
   * Push a list of {@link SessionEvent} to this session.
   *
   * @param sessionEvents a desired list of {@link SessionEvent}.
   */
  public static void pushSessionEvents(@NonNull List<SessionEvent> sessionEvents) {
    if (!sessionLoaded) {
      pendingSessionEvents.addAll(sessionEvents);
    } else {
      ChatController.getInstance().pushSessionEvents(sessionEvents);
    }
  }

  /**
   * Push a {@link SessionEvent} to this session.
   *
   * @param sessionEvent a desired {@link SessionEvent}.
   */
  public static void pushSessionEvent(@NonNull SessionEvent sessionEvent) {
    List<SessionEvent> sessionEvents = new ArrayList<>(Collections.singleton(sessionEvent));
    pushSessionEvents(sessionEvents);
  }

  /**
   * Show a {@link Content} inside the chat session.
   *
   * @param messages a desired {@link Content}.
   */
  public static void showMessage(@NonNull Content messages) {
    if (!sessionLoaded) {
      pendingMessages.add(messages);
    } else {
      ChatController.getInstance().showMessages(Collections.singletonList(messages));
    }
  }

  /**
   * Mark the chat session as loaded, notify the callbacks and send the pending values.
   *
   * @param sessionID the loaded session ID.
   */
  public static void startSession(@NonNull String sessionID) {
    // The flag must be set before flushing. The setters called below check it, and while it is
    // false they would just queue the values again.
    sessionLoaded = true;
    dispatchSessionLoaded(sessionID);

    // Each pending value is retried once. A value the controller rejects stays pending until the
    // next startSession or reset.
    if (pendingAvatarUrl != null) setUserAvatar(pendingAvatarUrl);
    if (pendingCompany != null) setUserCompany(pendingCompany);
    if (pendingEmail != null) setUserEmail(pendingEmail);
    if (pendingNickname != null) setUserNickname(pendingNickname);
    if (pendingPhone != null) setUserPhone(pendingPhone);
    if (!JsonUtils.isEmpty(sessionProperties)) flushSessionProperties();
    if (!pendingSessionEvents.isEmpty()) flushSessionEvents();
    // The pending list itself is passed in, and it is cleared after the controller call returns.
    if (!pendingSegments.isEmpty()) setSessionSegments(pendingSegments, pendingSegmentsReplace);
    if (!pendingMessages.isEmpty()) flushMessages();
  }

  /**
   * Add a new {@link EventsCallback} to listen to upcoming events.
   *
   * @param callback a {@link EventsCallback}.
   * @see #removeCallback(EventsCallback)
   */
  public static void addCallback(EventsCallback callback) {
    // Duplicates are checked with equals, so one callback is never registered twice. The same lock
    // guards the list during dispatch.
    synchronized (callbacks) {
      int idx = indexOfCallback(callback);
      if (idx == -1) callbacks.add(callback);
    }
  }

  /** Remove an existing {@link EventsCallback}. */
  public static void removeCallback(@NonNull EventsCallback callback) {
    synchronized (callbacks) {
      int idx = indexOfCallback(callback);
      if (idx > -1) callbacks.remove(idx);
    }
  }

  /** Notify the Crisp SDK the chat is opened. */
  static void onActivityStarted(@NonNull Context context) {
    chatOpened = true;
    notifyChatOpened();
    // An article request takes priority over a pending search. Either one is retried now that the
    // chat is open.
    if (pendingHelpdeskArticle != null) {
      openPendingHelpdesk(context, pendingHelpdeskArticle);
    } else if (helpdeskPending) {
      searchHelpdesk(context);
    }
  }

  /** Notify the Crisp SDK the chat is closed. */
  static void onActivityStopped(@NonNull Context context) {
    chatOpened = false;
    ChatLifecycle.onChatStopped();
    notifyChatClosed();
  }

  /** Handle a received {@link SettingsEvent} for the pending Helpdesk request, if any. */
  public static void handleSettingsEvent(@NonNull SettingsEvent settings) {
    if (pendingHelpdeskArticle != null) {
      applyHelpdeskSettings(settings, pendingHelpdeskArticle);
    } else if (helpdeskPending) {
      onSettingsReceived(settings);
    }
  }

  /**
   * Notify the callbacks that a message has been received.
   *
   * @param message the received message.
   * @see EventsCallback#onMessageReceived(Message)
   */
  public static void notifyMessageReceived(@NonNull Message message) {
    dispatchMessageReceived(message);
  }

  /**
   * Notify the callbacks that a message has been sent.
   *
   * @param message the sent message.
   * @see EventsCallback#onMessageSent(Message)
   */
  public static void notifyMessageSent(@NonNull Message message) {
    dispatchMessageSent(message);
  }

  /*
   * STATIC LOGIC
   */
  private static void onSettingsReceived(@NonNull SettingsEvent settings) {
    // The request is consumed only while the chat is open, even if the helpdesk is disabled.
    // Otherwise it stays queued as a search.
    if (chatOpened) {
      if (settings.isHelpdeskEnabled()) ChatController.getInstance().openHelpdeskSearch();
      helpdeskPending = false;
    } else {
      pendingHelpdeskArticle = null;
      helpdeskPending = true;
    }
  }

  private static void applyHelpdeskSettings(
      @NonNull SettingsEvent settings, @NonNull HelpdeskRequests.HelpdeskArticleRequest request) {
    // While the chat is closed the article request is kept for onActivityStarted.
    if (chatOpened) {
      if (settings.isHelpdeskEnabled()) ChatController.getInstance().openHelpdeskArticle(request);
      pendingHelpdeskArticle = null;
    }
  }

  private static void openPendingHelpdesk(
      @NonNull Context context,
      @NonNull HelpdeskRequests.HelpdeskArticleRequest pendingHelpdeskArticle) {
    CrispStorage crispStorage = CrispStorage.getInstance(context.getApplicationContext());
    final SettingsEvent settings = crispStorage.getSettings();
    // Without stored settings the request simply waits for handleSettingsEvent.
    if (settings != null) {
      applyHelpdeskSettings(settings, pendingHelpdeskArticle);
    }
  }

  /**
   * Clears only the queued values. The sessionLoaded, chatOpened and tokenLocked flags are left as
   * they are.
   */
  private static void resetState() {
    pendingAvatarUrl = null;
    pendingCompany = null;
    pendingEmail = null;
    pendingNickname = null;
    pendingPhone = null;

    JsonUtils.clear(sessionProperties);
    pendingSessionEvents.clear();
    pendingSegments.clear();
    pendingSegmentsReplace = false;

    pendingMessages.clear();

    helpdeskPending = false;
    pendingHelpdeskArticle = null;
  }

  private static int indexOfCallback(@NonNull EventsCallback callback) {
    int idx = 0;
    for (EventsCallback cb : callbacks) {
      if (callback.equals(cb)) {
        return idx;
      }
      idx++;
    }
    return -1;
  }

  /*
   * INNER LOGIC
   */

  private static void flushSessionEvents() {
    ChatController.getInstance().pushSessionEvents(pendingSessionEvents);
    // The queue is cleared even if the push was not accepted, so events are sent at most once.
    pendingSessionEvents.clear();
  }

  private static void flushSessionProperties() {
    // Properties are cleared only when the controller accepts them, and otherwise they are retried
    // on the next startSession.
    if (ChatController.getInstance().setSessionData(sessionProperties)) JsonUtils.clear(sessionProperties);
  }

  private static void flushMessages() {
    ChatController.getInstance().showMessages(pendingMessages);
    pendingMessages.clear();
  }

  private static void dispatchSessionLoaded(String sessionId) {
    try {
      // Events are dispatched by reflection, and a missing method name is logged at debug level
      // and dropped.
      dispatchEvent(EventsCallback.class.getMethod("onSessionLoaded", String.class), sessionId);
    } catch (NoSuchMethodException e) {
      Log.d(TAG, "EventsCallback.onSessionLoaded(String) method not found");
    }
  }

  private static void notifyChatOpened() {
    try {
      dispatchEvent(EventsCallback.class.getMethod("onChatOpened"));
    } catch (NoSuchMethodException e) {
      Log.d(TAG, "EventsCallback.onChatOpened() method not found");
    }
  }

  private static void notifyChatClosed() {
    try {
      dispatchEvent(EventsCallback.class.getMethod("onChatClosed"));
    } catch (NoSuchMethodException e) {
      Log.d(TAG, "EventsCallback.onChatClosed() method not found");
    }
  }

  private static void dispatchMessageReceived(@NonNull Message message) {
    try {
      dispatchEvent(EventsCallback.class.getMethod("onMessageReceived", Message.class), message);
    } catch (NoSuchMethodException e) {
      Log.d(TAG, "EventsCallback.onMessageReceived(Message) method not found");
    }
  }

  private static void dispatchMessageSent(@NonNull Message message) {
    try {
      dispatchEvent(EventsCallback.class.getMethod("onMessageSent", Message.class), message);
    } catch (NoSuchMethodException e) {
      Log.d(TAG, "EventsCallback.onMessageSent(Message) method not found");
    }
  }

  private static void dispatchEvent(@NonNull Method callbackMethod) {
    dispatchEvent(callbackMethod, null);
  }

  /**
   * A null parameter selects the no-argument call, so a one-argument method must never get a null
   * here. A failing callback is logged and does not stop the others. Callbacks run while the lock
   * is held, so one that adds or removes callbacks on another thread blocks until dispatch ends. A
   * callback may add or remove callbacks itself: dispatch goes through the list as it stood.
   */
  private static void dispatchEvent(@NonNull Method callbackMethod, @Nullable Object param) {
    synchronized (callbacks) {
      for (EventsCallback callback : new ArrayList<>(callbacks)) {
        try {
          if (param != null) {
            callbackMethod.invoke(callback, param);
          } else {
            callbackMethod.invoke(callback);
          }
        } catch (IllegalAccessException | InvocationTargetException exception) {
          Log.w(
              TAG,
              "Failed to call EventsCallback."
                  + callbackMethod.getName()
                  + '('
                  + (param != null ? param.getClass().getSimpleName() : "")
                  + ')');
        }
      }
    }
  }
}
