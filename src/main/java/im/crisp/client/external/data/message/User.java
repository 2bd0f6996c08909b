/*
 * The author of a message. Gson reads and writes it under the annotated JSON names, such as
 * user_id. All fields are fixed in the constructor, and only the nickname can be read.
 */
package im.crisp.client.external.data.message;

import com.google.gson.annotations.SerializedName;

/** The author of a message as the conversation shows it. */
public final class User {
  @SerializedName("user_id")
  private final String userId;
  @SerializedName("nickname")
  private final String nickname;
  @SerializedName("avatar")
  private final String avatar;

  public User(String userId, String nickname, String avatar) {
    this.userId = userId;
    this.nickname = nickname;
    this.avatar = avatar;
  }

  public String getNickname() {
    return nickname;
  }
}
