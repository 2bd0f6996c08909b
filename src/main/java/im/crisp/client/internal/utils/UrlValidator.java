/*
 * Checks text as web URLs, email addresses or phone numbers; null or unparsable input gives null
 * or false rather than an exception.
 */
package im.crisp.client.internal.utils;

import android.util.Patterns;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlValidator {
  /** @return the URL when the text is an http or https URL, null otherwise */
  public static @Nullable URL parseUrl(@Nullable String url) {
    if (url == null) return null;
    try {
      URL parsed = new URL(url);
      String protocol = parsed.getProtocol();
      boolean web = "http".equals(protocol) || "https".equals(protocol);
      // A file: URL fails the protocol check, and an http URL with an empty host fails the host
      // check.
      return web && !parsed.getHost().isEmpty() ? parsed : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static boolean isValidEmail(@Nullable String email) {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  public static boolean isValidPhone(@Nullable String phone) {
    return phone != null && Patterns.PHONE.matcher(phone).matches();
  }
}
