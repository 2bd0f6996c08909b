/*
 * Message content for a voice message: its address, a type string and an integer duration, all
 * under the annotated JSON names. Only the address and the duration can be read back.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

/** A voice message; mapped to Message.Type.AUDIO. */
public final class AudioContent extends Content {
  @SerializedName("url")
  private final String url;
  @SerializedName("type")
  private final String type;
  @SerializedName("duration")
  private final int duration;

  public AudioContent(String url, String type, int duration) {
    this.url = url;
    this.type = type;
    this.duration = duration;
  }

  public String getUrl() {
    return url;
  }

  public int getDuration() {
    return duration;
  }
}
