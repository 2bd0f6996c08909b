/*
 * Returns the same fixed chat theme for every context; the context argument is not read.
 */
package im.crisp.client.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import im.crisp.client.R;

public final class ThemeResolver {
  /** @return the chat's theme */
  public static @StyleRes int resolveTheme(@NonNull Context context) {
    return R.style.Theme_Crisp;
  }
}
