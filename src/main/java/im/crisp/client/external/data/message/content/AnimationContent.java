/*
 * Message content holding an animation's address and its type string, read and written by Gson
 * under the annotated names. Only the address has a getter.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

/** An animated picture; mapped to Message.Type.ANIMATION. */
public final class AnimationContent extends Content {
  @SerializedName("url")
  private final String url;
  @SerializedName("type")
  private final String type;

  public AnimationContent(String url, String type) {
    this.url = url;
    this.type = type;
  }

  public String getUrl() {
    return url;
  }
}
