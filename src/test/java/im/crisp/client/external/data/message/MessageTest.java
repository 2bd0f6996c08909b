/*
 * Checks, under Robolectric, that a Message with picker content, a urn: origin, a link preview and
 * a user keeps them through toJSON and a read back through GsonProvider's Gson. It also checks
 * that Message.Origin accepts the named origins and urn: values but not other text, and that
 * UrlValidator accepts and rejects sample emails, phone numbers and URLs. Each test builds its own
 * values, so the tests share no state.
 */
package im.crisp.client.external.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.external.data.message.content.TextContent;
import im.crisp.client.internal.n.GsonProvider;
import im.crisp.client.internal.utils.UrlValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void builtMessageIsWrittenAndReadBackWithItsContentType() {
        // One choice is marked selected and has no icon set, so the read-back can check both the
        // flag and that the icon stays null.
        PickerContent picker = new PickerContent.Builder("p1", "Pick one",
                Collections.singletonList(new PickerContent.Choice.Builder("a", "Option A").setSelected(true).build()))
                .setRequired(true).build();
        Preview preview = new Preview("https://127.0.0.1/doc", "127.0.0.1", "Doc",
                new Preview.EmbeddedPreview.Builder().setExcerpt("An excerpt").build());
        Message message = new Message.Builder("website-1", "session-1", 42L, Message.From.OPERATOR,
                Message.Origin.fromString("urn:bot:1"), picker, 1700000000000L, new User("u1", "Bot", null))
                .setPreview(Collections.singletonList(preview)).setRead(true).build();

        String json = message.toJSON();
        // These are exact key-value strings with no spaces, so renaming a field or changing an
        // enum's spelling fails here; the JSON text is the failure message.
        assertTrue(json, json.contains("\"type\":\"picker\"") && json.contains("\"origin\":\"urn:bot:1\"")
                && json.contains("\"from\":\"operator\""));

        Message read = GsonProvider.getGson().fromJson(json, Message.class);
        assertEquals(Message.Type.PICKER, read.getType());
        // This cast works only if reading picks PickerContent from the written "picker" type.
        PickerContent readPicker = (PickerContent) read.getContent();
        assertTrue(readPicker.isRequired());
        assertTrue(readPicker.getChoices().get(0).isSelected());
        assertNull(readPicker.getChoices().get(0).getIcon());
        assertEquals("urn:bot:1", read.getOrigin().getValue());
        assertEquals("An excerpt", read.getPreview().get(0).getPreview().getExcerpt());
        assertEquals("Bot", read.getUser().getNickname());
        // A message from OPERATOR gives isMe false, while the USER message below gives true.
        assertFalse(read.isMe());
        assertTrue(read.isRead());

        // A minimal message with a null user and no preview must still write and read back with
        // its text kept.
        Message text = new Message.Builder("w", "s", 1L, Message.From.USER, Message.Origin.fromType(Message.Origin.Type.CHAT),
                new TextContent("Hello"), 2L, null).build();
        assertEquals("Hello", ((TextContent) GsonProvider.getGson().fromJson(text.toJSON(), Message.class).getContent()).getText());
        assertTrue(text.isMe());
    }

    @Test
    public void originAcceptsKnownValuesAndUrnsOnly() {
        assertEquals("chat", Message.Origin.fromString("chat").getValue());
        assertEquals("urn:crm:7", Message.Origin.fromString("urn:crm:7").getValue());
        // A bare "urn" with nothing after it, and an unknown name, give null rather than an
        // origin.
        assertNull(Message.Origin.fromString("urn"));
        assertNull(Message.Origin.fromString("sms"));
        assertEquals("email", Message.Origin.fromType(Message.Origin.Type.EMAIL).getValue());
        // The URN type has no fixed value, so fromType gives null for it; a URN origin comes from
        // fromString with a urn: value.
        assertNull(Message.Origin.fromType(Message.Origin.Type.URN));
    }

    @Test
    public void emailPhoneAndUrlChecks() {
        assertTrue(UrlValidator.isValidEmail("ada@example.com"));
        assertFalse(UrlValidator.isValidEmail("ada@"));
        assertFalse(UrlValidator.isValidEmail(null));
        // Spaces, brackets, a leading plus and dashes pass, while plain words fail.
        assertTrue(UrlValidator.isValidPhone("+1 (555) 010-9999"));
        assertFalse(UrlValidator.isValidPhone("call me"));
        assertEquals("https://127.0.0.1/a.png", UrlValidator.parseUrl("https://127.0.0.1/a.png").toString());
        // parseUrl returns null for the ftp scheme, for text that is not a URL and for null.
        assertNull(UrlValidator.parseUrl("ftp://127.0.0.1/a.png"));
        assertNull(UrlValidator.parseUrl("not a url"));
        assertNull(UrlValidator.parseUrl(null));
    }
}
