/*
 * Models one chat message as an immutable value that Gson turns into JSON under the
 * @SerializedName keys. A Message is made only through Builder. Its constructor takes the required
 * fields and derives the message Type from the runtime class of the content, while setPreview and
 * setRead are optional; build() copies every builder field into the private constructor. Origin
 * pairs a raw origin string with its parsed Origin.Type, and its two factories log and return null
 * instead of throwing when the input is rejected.
 */
package im.crisp.client.external.data.message;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.content.AnimationContent;
import im.crisp.client.external.data.message.content.AudioContent;
import im.crisp.client.external.data.message.content.CarouselContent;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FieldContent;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.external.data.message.content.TextContent;
import im.crisp.client.internal.n.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Message {

    @SerializedName("content")
    private final Content content;
    @SerializedName("fingerprint")
    private final long fingerprint;
    @SerializedName("from")
    private final From from;
    @SerializedName("origin")
    private final Origin origin;
    @SerializedName("preview")
    private final List<Preview> preview;
    @SerializedName("read")
    private final boolean read;
    @SerializedName("session_id")
    private final String sessionId;
    @SerializedName("timestamp")
    private final long timestamp;
    @SerializedName("type")
    private final Type type;
    @SerializedName("user")
    private final User user;
    @SerializedName("website_id")
    private final String websiteId;

    public Content getContent() {
        return content;
    }

    public long getFingerprint() {
        return fingerprint;
    }

    public From getFrom() {
        return from;
    }

    public Origin getOrigin() {
        return origin;
    }

    public List<Preview> getPreview() {
        return preview;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    /**
     * True only when the sender is the user side; OPERATOR or a null sender both give false.
     */
    public boolean isMe() {
        return from == From.USER;
    }

    public boolean isRead() {
        return read;
    }


    /* Constructors */

    private Message(Builder builder) {
        // Copies each builder field as is, so the preview list is shared by reference with
        // whatever the builder was given.
        content = builder.content;
        fingerprint = builder.fingerprint;
        from = builder.from;
        origin = builder.origin;
        preview = builder.preview;
        read = builder.read;
        sessionId = builder.sessionId;
        timestamp = builder.timestamp;
        type = builder.type;
        user = builder.user;
        websiteId = builder.websiteId;
    }



    /* Static classes */

    public enum From {
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }

    public enum Type {
        @SerializedName("text")
        TEXT,
        @SerializedName("file")
        FILE,
        @SerializedName("animation")
        ANIMATION,
        @SerializedName("audio")
        AUDIO,
        @SerializedName("picker")
        PICKER,
        @SerializedName("field")
        FIELD,
        @SerializedName("carousel")
        CAROUSEL;

        /**
         * Maps each concrete content class to its message type. Lookup uses the exact runtime
         * class, so a class not put here yields null rather than matching a superclass.
         */
        private static final Map<Class<? extends Content>, Type> TO_TYPE = new HashMap<>();

        static {
            TO_TYPE.put(TextContent.class, Type.TEXT);
            TO_TYPE.put(FileContent.class, Type.FILE);
            TO_TYPE.put(AnimationContent.class, Type.ANIMATION);
            TO_TYPE.put(AudioContent.class, Type.AUDIO);
            TO_TYPE.put(PickerContent.class, Type.PICKER);
            TO_TYPE.put(FieldContent.class, Type.FIELD);
            TO_TYPE.put(CarouselContent.class, Type.CAROUSEL);
        }
    }

    /**
     * Keeps the origin string as given alongside its classified type, so an input like urn:abc
     * keeps the full string in value while type is URN.
     */
    public static final class Origin {

        private Type type = null;
        private final String value;

        /**
         * Any string starting with urn: gives URN; otherwise it must exactly equal the word of a
         * non-URN type, e.g. history gives HISTORY. Anything else, such as Chat or a bare urn,
         * leaves type null and throws.
         */
        private Origin(String value) throws IllegalArgumentException {
            if (value.startsWith("urn:")) {
                this.type = Type.URN;
            } else {
                for (Type t : Type.values()) {
                    // URN is skipped here so the bare word urn is rejected; only the prefixed form
                    // reaches that type.
                    if (t != Type.URN && value.equals(t.getValue())) {
                        this.type = t;
                        break;
                    }
                }
            }
            if (this.type == null) {
                throw new IllegalArgumentException("Expected one of chat, email or urn:* in Origin. Received " + value + " instead.");
            }
            this.value = value;
        }

        /**
         * URN is refused because the type alone has no identifier after the urn: prefix; any other
         * type takes its fixed word as value, e.g. EMAIL gives email.
         */
        private Origin(Type type) throws IllegalArgumentException {
            if (type == Type.URN) {
                throw new IllegalArgumentException("Expected one of chat, email or urn:* in Origin. Received " + type + " instead.");
            }
            this.type = type;
            this.value = type.getValue();
        }

        /**
         * Returns null, after logging the reason under the Crisp tag, when the string matches no
         * origin type.
         */
        public static Origin fromString(String str) {
            try {
                return new Origin(str);
            } catch (IllegalArgumentException e) {
                Log.e("Crisp", Objects.requireNonNull(e.getMessage()));
                return null;
            }
        }

        /**
         * Only URN is rejected here, giving null plus a log entry.
         */
        public static Origin fromType(Type type) {
            try {
                return new Origin(type);
            } catch (IllegalArgumentException e) {
                Log.e("Crisp", Objects.requireNonNull(e.getMessage()));
                return null;
            }
        }

        public enum Type {
            @SerializedName("chat")
            CHAT("chat"),
            @SerializedName("email")
            EMAIL("email"),
            @SerializedName("urn")
            URN("urn"),
            @SerializedName("diff")
            DIFF("diff"),
            @SerializedName("history")
            HISTORY("history"),
            @SerializedName("local")
            LOCAL("local"),
            @SerializedName("network")
            NETWORK("network"),
            @SerializedName("update")
            UPDATE("update");

            private final String value;

            Type(String value) {
                this.value = value;
            }

            private String getValue() {
                return this.value;
            }
        }

        /**
         * The raw origin string, not the type word: for urn:x this returns urn:x.
         */
        public String getValue() {
            return this.value;
        }

    }



    /* Builder */

    public static final class Builder {

        private final Content content;
        private final long fingerprint;
        private final From from;
        private final Origin origin;
        private List<Preview> preview;
        private boolean read;
        private final String sessionId;
        private final long timestamp;
        private final Type type;
        private final User user;
        private final String websiteId;

        /**
         * Every field except preview and read is required here; those two stay null and false
         * unless set. content must not be null, since its class is read at once.
         */
        public Builder(String websiteId,
                       String sessionId,
                       long fingerprint,
                       Message.From from,
                       Message.Origin origin,
                       Content content,
                       long timestamp,
                       User user) {
            this.websiteId = websiteId;
            this.sessionId = sessionId;
            this.fingerprint = fingerprint;
            this.from = from;
            this.origin = origin;
            this.content = content;
            // The type is derived, not passed: a TextContent yields TEXT, a CarouselContent yields
            // CAROUSEL, and an unmapped class yields null.
            this.type = Type.TO_TYPE.get(content.getClass());
            this.timestamp = timestamp;
            this.user = user;
        }

        /**
         * Each call makes a new Message from the builder's current values, so the builder can be
         * changed through its setters and built again.
         */
        public Message build() {
            return new Message(this);
        }

        public Builder setPreview(List<Preview> preview) {
            this.preview = preview;
            return this;
        }

        public Builder setRead(boolean read) {
            this.read = read;
            return this;
        }
    }

    public String toJSON() {
        return GsonProvider.getGson().toJson(this);
    }

}
