package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

/** Message content made of text; mapped to Message.Type.TEXT. */
public final class TextContent extends Content {
  /**
   * The JSON key is "text", and the value may be null when it is absent.
   */
  @SerializedName("text")
  private final String text;

  public TextContent(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
