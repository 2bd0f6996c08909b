/*
 * Builds one shared Gson for the chat's JSON, which both the stored state and the relay connection
 * read and write with. A message origin is written as its string value and read back through
 * Message.Origin.fromString. A Message is read in several steps: the whole object is taken as a
 * tree, the content class is picked from its type member, the content is read alone as that class,
 * Gson's usual adapter reads the rest, and the message is rebuilt with the typed content. Writing
 * a Message is left to that usual adapter.
 */
package im.crisp.client.internal.n;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.AnimationContent;
import im.crisp.client.external.data.message.content.AudioContent;
import im.crisp.client.external.data.message.content.CarouselContent;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FieldContent;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.external.data.message.content.TextContent;

import java.io.IOException;

/**
 * The Gson that the chat's JSON is written and read with: an {@link Message.Origin} as its string
 * value, and a message's content read as the class of the message's type.
 */
public final class GsonProvider {
  /**
   * nullSafe() wraps the origin adapter, so a null origin is written as JSON null and a JSON null
   * is read as null, without reaching getValue or nextString.
   */
  private static final Gson gson =
      new GsonBuilder()
          .registerTypeAdapter(Message.Origin.class, new OriginAdapter().nullSafe())
          .registerTypeAdapterFactory(new MessageAdapterFactory())
          .create();

  public static Gson getGson() {
    return gson;
  }

  private static final class OriginAdapter extends TypeAdapter<Message.Origin> {
    @Override
    public void write(JsonWriter out, Message.Origin origin) throws IOException {
      out.value(origin.getValue());
    }

    @Override
    public Message.Origin read(JsonReader in) throws IOException {
      return Message.Origin.fromString(in.nextString());
    }
  }

  private static final class MessageAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (type.getRawType() != Message.class) return null;
      // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise use, so
      // the delegate never calls back into this factory and loops.
      TypeAdapter<Message> delegate = gson.getDelegateAdapter(this, TypeToken.get(Message.class));
      return (TypeAdapter<T>) new TypeAdapter<Message>() {
        @Override
        public void write(JsonWriter out, Message message) throws IOException {
          delegate.write(out, message);
        }

        @Override
        public Message read(JsonReader in) throws IOException {
          // The object is read into a tree first because the type member, which decides how the
          // content is read, may come after the content in the stream; a JSON null gives null.
          JsonObject json = gson.fromJson(in, JsonObject.class);
          if (json == null) return null;
          Message.Type messageType = gson.fromJson(json.get("type"), Message.Type.class);
          // content is removed from the tree before the delegate runs, so the delegate never tries
          // to read it as the abstract Content type; a missing content member gives null content.
          Content content = gson.fromJson(json.remove("content"), contentClass(messageType));
          Message message = delegate.fromJsonTree(json);
          return new Message.Builder(
                  message.getWebsiteId(),
                  message.getSessionId(),
                  message.getFingerprint(),
                  message.getFrom(),
                  message.getOrigin(),
                  content,
                  message.getTimestamp(),
                  message.getUser())
              .setPreview(message.getPreview())
              .setRead(message.isRead())
              .build();
        }
      };
    }

    private static Class<? extends Content> contentClass(Message.Type type) {
      // A type member that is absent, or that names no known constant, reads as null and stops the
      // read here with IllegalArgumentException.
      if (type == null) throw new IllegalArgumentException("message without a known type");
      switch (type) {
        case FILE:
          return FileContent.class;
        case ANIMATION:
          return AnimationContent.class;
        case AUDIO:
          return AudioContent.class;
        case PICKER:
          return PickerContent.class;
        case FIELD:
          return FieldContent.class;
        case CAROUSEL:
          return CarouselContent.class;
        // Every other type, text included, is read as TextContent.
        default:
          return TextContent.class;
      }
    }
  }
}
