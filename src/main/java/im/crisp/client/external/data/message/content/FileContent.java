/*
 * Message content for a sent file: its name, address and type string, read and written by Gson
 * under the annotated names. The type has no getter.
 */
package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

/** A file sent in the chat; mapped to Message.Type.FILE. */
public final class FileContent extends Content {
  @SerializedName("name")
  private final String name;
  @SerializedName("url")
  private final String url;
  @SerializedName("type")
  private final String type;

  public FileContent(String name, String url, String type) {
    this.name = name;
    this.url = url;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }
}
