package im.crisp.client.external.data;

import com.google.gson.annotations.SerializedName;

/** A named event of the chat session, shown to the operators in the given color. */
public final class SessionEvent {
  /**
   * Gson writes and reads each constant by its lowercase name. A name that is not listed here
   * reads as null.
   */
  public enum Color {
    @SerializedName("red") RED,
    @SerializedName("orange") ORANGE,
    @SerializedName("yellow") YELLOW,
    @SerializedName("green") GREEN,
    @SerializedName("blue") BLUE,
    @SerializedName("purple") PURPLE,
    @SerializedName("pink") PINK,
    @SerializedName("brown") BROWN,
    @SerializedName("grey") GREY,
    @SerializedName("black") BLACK
  }

  /**
   * Written under the key "text", not "name".
   */
  @SerializedName("text")
  private final String name;
  @SerializedName("color")
  private final Color color;

  public SessionEvent(String name, Color color) {
    this.name = name;
    this.color = color;
  }
}
