/*
 * The chat user's company. Gson writes each field under the JSON name its annotation gives. The
 * fields are set once, and none has a getter.
 */
package im.crisp.client.external.data;

import com.google.gson.annotations.SerializedName;

/** The company of the chat user. */
public final class Company {
  @SerializedName("name")
  private final String name;
  @SerializedName("url")
  private final String url;
  @SerializedName("description")
  private final String description;

  public Company(String name, String url, String description) {
    this.name = name;
    this.url = url;
    this.description = description;
  }
}
