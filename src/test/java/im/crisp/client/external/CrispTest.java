/*
 * Tests the Crisp facade against ChatRelayStub: configuration and the token lock, values kept
 * before a session and sent once it exists, helpdesk intents, and the chat screen's sending,
 * receiving and callbacks. setUp clears the token lock and storage, points CoreSettings at a fresh
 * relay and registers a callback that records events as strings. Chats are opened through
 * ActivityController and closed with pause, stop and destroy; tearDown closes one left open.
 */
package im.crisp.client.external;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import im.crisp.client.R;
import im.crisp.client.external.data.Company;
import im.crisp.client.external.data.SessionEvent;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.TextContent;
import im.crisp.client.internal.chat.CoreSettings;
import im.crisp.client.internal.storage.CrispStorage;
import im.crisp.client.stub.ChatRelayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CrispTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The recorded events in order; one test compares the whole list, so the order of callbacks
   * matters.
   */
  private final List<String> events = new ArrayList<>();
  /**
   * Content is cast to TextContent, so any other kind of message would throw inside the callback.
   */
  private final EventsCallback callback =
      new EventsCallback() {
        @Override
        public void onSessionLoaded(@NonNull String sessionId) {
          events.add("loaded " + sessionId);
        }

        @Override
        public void onChatOpened() {
          events.add("opened");
        }

        @Override
        public void onChatClosed() {
          events.add("closed");
        }

        @Override
        public void onMessageReceived(@NonNull Message message) {
          events.add("received " + ((TextContent) message.getContent()).getText());
        }

        @Override
        public void onMessageSent(@NonNull Message message) {
          events.add("sent " + ((TextContent) message.getContent()).getText());
        }
      };
  private ChatRelayStub relay;
  /**
   * Null whenever no chat is open, which tearDown relies on before closing it.
   */
  private ActivityController<ChatActivity> chat;

  @Before
  public void setUp() throws Exception {
    // A lock left by an earlier test is cleared before reset runs.
    Crisp.unlockToken();
    Crisp.reset(app);
    relay = new ChatRelayStub();
    CoreSettings.RELAY_URL = relay.getUrl();
    CoreSettings.HELPDESK_URL = "http://127.0.0.1/helpdesk";
    Crisp.addCallback(callback);
  }

  @After
  public void tearDown() {
    if (chat != null) chat.pause().stop().destroy();
    Crisp.removeCallback(callback);
    relay.stop();
  }

  /**
   * At most 250 rounds of 20 ms, about 5 s, idling the main looper each time.
   */
  private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Keeps the controller in chat and returns once a session id exists.
   */
  private String openChat() throws Exception {
    chat = Robolectric.buildActivity(ChatActivity.class).setup();
    waitUntil(() -> Crisp.getSessionIdentifier(app) != null);
    return Crisp.getSessionIdentifier(app);
  }

  /**
   * Returns the relay's whole value object once the key is present; asserts on other keys made
   * afterwards rely on those keys having arrived by then.
   */
  private JsonObject kept(String sessionId, String key) throws Exception {
    waitUntil(() -> relay.getValues(sessionId).has(key));
    return relay.getValues(sessionId);
  }

  /**
   * Pops the next activity started from the application, or null when none was started.
   */
  private Intent nextView() {
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void configureTokenLockAndReset() throws Exception {
    // setTokenID before configure is ignored. While locked, neither a new website nor a new token
    // takes effect. After unlocking, setTokenID applies, and configure without a token clears it.
    Crisp.setTokenID(app, "ignored");
    assertNull(CrispStorage.getInstance(app).getTokenId());

    Crisp.configure(app, "website-1", "token-1");
    Crisp.lockToken();
    Crisp.configure(app, "website-2");
    Crisp.setTokenID(app, "token-2");
    assertEquals("website-1", CrispStorage.getInstance(app).getWebsiteId());
    assertEquals("token-1", CrispStorage.getInstance(app).getTokenId());
    Crisp.unlockToken();
    Crisp.setTokenID(app, "token-2");
    assertEquals("token-2", CrispStorage.getInstance(app).getTokenId());
    Crisp.configure(app, "website-1");
    assertNull(CrispStorage.getInstance(app).getTokenId());

    // With the same token, reopening rejoins the first session; resetChatSession while the chat is
    // open moves to a new session.
    Crisp.configure(app, "website-1", "token-3");
    String first = openChat();
    chat.pause().stop().destroy();
    assertEquals(first, openChat());
    Crisp.resetChatSession(app);
    waitUntil(() -> !first.equals(Crisp.getSessionIdentifier(app)));

    chat.pause().stop().destroy();
    chat = null;
    // With the chat closed, resetChatSession clears the website id and the session id.
    Crisp.unlockToken();
    Crisp.resetChatSession(app);
    assertNull(CrispStorage.getInstance(app).getWebsiteId());
    assertNull(Crisp.getSessionIdentifier(app));
  }

  @Test
  public void valuesWaitForTheSessionThenGoStraightToIt() throws Exception {
    Crisp.configure(app, "website-1");
    // An invalid email, an invalid phone and an ftp avatar are rejected with false, before any
    // session exists.
    assertFalse(Crisp.setUserEmail("not an email"));
    assertFalse(Crisp.setUserPhone("phone"));
    assertFalse(Crisp.setUserAvatar("ftp://127.0.0.1/a.png"));
    assertTrue(Crisp.setUserEmail("ada@example.com"));
    assertTrue(Crisp.setUserPhone("+44 20 7946 0000"));
    assertTrue(Crisp.setUserAvatar("https://127.0.0.1/ada.png"));
    Crisp.setUserNickname("Ada");
    Crisp.setUserCompany(new Company("Engines Ltd", "https://127.0.0.1", "analytical"));
    Crisp.setSessionString("plan", "pro");
    Crisp.setSessionInt("seats", 3);
    Crisp.setSessionBool("trial", false);
    Crisp.setSessionSegment("a");
    // Overwriting with b and c drops "a", and "d" is then appended, so the relay holds [b, c, d].
    Crisp.setSessionSegments(Arrays.asList("b", "c"), true);
    Crisp.setSessionSegment("d");
    Crisp.pushSessionEvent(new SessionEvent("signed up", SessionEvent.Color.GREEN));
    // Shown before the chat exists, it appears as the last message once the chat opens.
    Crisp.showMessage(new TextContent("Welcome"));

    String session = openChat();
    JsonObject values = kept(session, "events");
    assertEquals("ada@example.com", values.get("email").getAsString());
    assertEquals("+44 20 7946 0000", values.get("phone").getAsString());
    assertEquals("https://127.0.0.1/ada.png", values.get("avatar").getAsString());
    assertEquals("Ada", values.get("nickname").getAsString());
    assertEquals("Engines Ltd", values.getAsJsonObject("company").get("name").getAsString());
    assertEquals("{\"plan\":\"pro\",\"seats\":3,\"trial\":false}", values.get("data").toString());
    assertEquals("[\"b\",\"c\",\"d\"]", values.get("segments").toString());
    assertEquals("signed up", values.getAsJsonArray("events").get(0).getAsJsonObject().get("text").getAsString());
    LinearLayout messages = chat.get().findViewById(R.id.crisp_sdk_messages);
    assertEquals("Welcome", ((TextView) messages.getChildAt(messages.getChildCount() - 1)).getText().toString());

    // With the chat open, a shown message appears at once without waiting.
    Crisp.showMessage(new TextContent("Shown at once"));
    assertEquals("Shown at once", ((TextView) messages.getChildAt(messages.getChildCount() - 1)).getText().toString());
    Crisp.setUserNickname("Ada L.");
    Crisp.setSessionInt("seats", 4);
    Crisp.setSessionSegment("e");
    waitUntil(() -> relay.getValues(session).get("segments").toString().equals("[\"b\",\"c\",\"d\",\"e\"]"));
    // Passing true overwrites, so the list [b, c, d, e] becomes [f].
    Crisp.setSessionSegment("f", true);
    waitUntil(() -> relay.getValues(session).get("segments").toString().equals("[\"f\"]"));
    JsonObject after = relay.getValues(session);
    assertEquals("Ada L.", after.get("nickname").getAsString());
    assertEquals(4, after.getAsJsonObject("data").get("seats").getAsInt());
  }

  @Test
  public void valuesSetWhileTheChatIsClosedReachTheSessionItRejoins() throws Exception {
    Crisp.configure(app, "website-1");
    String session = openChat();
    Crisp.showMessage(new TextContent("Earlier"));
    chat.pause().stop().destroy();
    Crisp.setUserNickname("Ada");
    Crisp.setSessionString("plan", "pro");
    Crisp.pushSessionEvent(new SessionEvent("came back", SessionEvent.Color.GREEN));
    openChat();
    JsonObject values = kept(session, "events");
    assertEquals("Ada", values.get("nickname").getAsString());
    assertEquals("pro", values.getAsJsonObject("data").get("plan").getAsString());

    chat.pause().stop().destroy();
    Crisp.reset(app);
    Crisp.configure(app, "website-1");
    Crisp.setUserEmail("ada@example.com");
    String fresh = openChat();
    assertNotEquals(session, fresh);
    assertEquals("ada@example.com", kept(fresh, "email").get("email").getAsString());
    assertEquals(0, ((LinearLayout) chat.get().findViewById(R.id.crisp_sdk_messages)).getChildCount());
  }

  @Test
  public void helpdeskOpensOnceTheSettingsAreThereAndTheChatIsOpen() throws Exception {
    // searchHelpdesk before a chat is open starts nothing; once the chat is open and settings are
    // loaded, it opens the search page under HELPDESK_URL.
    Crisp.configure(app, "website-1");
    Crisp.searchHelpdesk(app);
    assertNull(nextView());
    openChat();
    waitUntil(() -> CrispStorage.getInstance(app).getSettings() != null);
    assertEquals("http://127.0.0.1/helpdesk/search", nextView().getData().toString());

    chat.pause().stop().destroy();
    chat = null;
    Crisp.openHelpdeskArticle(app, "fr", "article-1", "category-1", "https://127.0.0.1/from");
    assertNull(nextView());
    openChat();
    Intent article = nextView();
    assertEquals(Intent.ACTION_VIEW, article.getAction());
    assertEquals("http://127.0.0.1/helpdesk/fr/article/article-1?category=category-1&referrer=https%3A%2F%2F127.0.0.1%2Ffrom",
        article.getData().toString());
    // Without a category and referrer, and with the chat open, the plain article path opens at
    // once.
    Crisp.openHelpdeskArticle(app, "en", "article-2");
    assertEquals("http://127.0.0.1/helpdesk/en/article/article-2", nextView().getData().toString());
  }

  @Test
  public void chatScreenSendsAndReceivesAndTellsTheCallbacks() throws Exception {
    Crisp.configure(app, "website-1", "token-1");
    // This callback removes itself inside onChatOpened; the later assert on events checks that the
    // other callback still gets every event.
    Crisp.addCallback(new EventsCallback() {
      @Override
      public void onSessionLoaded(@NonNull String sessionId) {}

      @Override
      public void onChatOpened() {
        Crisp.removeCallback(this);
      }

      @Override
      public void onChatClosed() {}

      @Override
      public void onMessageReceived(@NonNull Message message) {}

      @Override
      public void onMessageSent(@NonNull Message message) {}
    });
    String session = openChat();
    ChatActivity activity = chat.get();
    FrameLayout sheet = activity.findViewById(R.id.crisp_sdk_bottomsheet);
    assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());

    EditText input = activity.findViewById(R.id.crisp_sdk_input);
    input.setText("Hello");
    // Sending clears the input, and the relay stores the text with from "user".
    activity.findViewById(R.id.crisp_sdk_send).performClick();
    assertEquals("", input.getText().toString());
    JsonObject sent = kept(session, "messages").getAsJsonArray("messages").get(0).getAsJsonObject();
    assertEquals("Hello", sent.getAsJsonObject("content").get("text").getAsString());
    assertEquals("user", sent.get("from").getAsString());

    relay.sendOperatorMessage(session, "Hi, how can I help?");
    LinearLayout messages = activity.findViewById(R.id.crisp_sdk_messages);
    waitUntil(() -> events.contains("received Hi, how can I help?"));
    assertEquals("Hi, how can I help?",
        ((TextView) messages.getChildAt(messages.getChildCount() - 1)).getText().toString());

    // The callback is removed before the sheet is hidden, so the close that follows is not
    // recorded and the list ends with the received message; opened is recorded before loaded.
    Crisp.removeCallback(callback);
    BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_HIDDEN);
    shadowOf(getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    chat.pause().stop().destroy();
    chat = null;
    assertEquals(Arrays.asList("opened", "loaded " + session, "sent Hello", "received Hi, how can I help?"), events);
    Crisp.addCallback(callback);
    // With the callback back, pause and stop of a new chat record "closed" as the last event.
    openChat();
    chat.pause().stop();
    assertEquals("closed", events.get(events.size() - 1));
  }

  @Test
  public void chatScreenFinishesWhenNotConfigured() {
    // Only create runs, and with nothing configured after setUp's reset, the chat finishes at
    // once.
    ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).create().get();
    assertTrue(activity.isFinishing());
    assertNotEquals(View.NO_ID, R.id.crisp_sdk_overlay);
  }
}
