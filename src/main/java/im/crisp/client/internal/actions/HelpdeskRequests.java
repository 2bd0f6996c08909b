/*
 * Holds the request that ChatController.openHelpdeskArticle turns into a Helpdesk page address.
 * Only articleId must be present; each nullable field is used only when it is set.
 */
package im.crisp.client.internal.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The Helpdesk pages the chat can open. */
public final class HelpdeskRequests {
  /**
   * The fields are public and final, so a request cannot change after it is built.
   */
  public static final class HelpdeskArticleRequest {
    @Nullable public final String locale;
    @NonNull public final String articleId;
    @Nullable public final String categoryId;
    @Nullable public final String referrerUrl;

    public HelpdeskArticleRequest(
        @Nullable String locale,
        @NonNull String articleId,
        @Nullable String categoryId,
        @Nullable String referrerUrl) {
      this.locale = locale;
      this.articleId = articleId;
      this.categoryId = categoryId;
      this.referrerUrl = referrerUrl;
    }
  }
}
