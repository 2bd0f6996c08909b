package im.crisp.client.internal.utils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class JsonUtils {
  public static boolean isEmpty(@NonNull JsonObject object) {
    return object.size() == 0;
  }

  /** Removes every member of the object, keeping the instance. */
  public static void clear(@NonNull JsonObject object) {
    // The keys are copied first, because removing keys while iterating the live key set throws
    // ConcurrentModificationException.
    for (String key : new ArrayList<>(object.keySet())) {
      object.remove(key);
    }
  }
}
