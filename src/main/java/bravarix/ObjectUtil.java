/*
 * Holds one static helper: firstNonNull scans its arguments left to right and returns null when
 * every one is null.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public final class ObjectUtil {

  private ObjectUtil() {
  }

  @Nullable
  public static Object firstNonNull(@Nullable Object... values) {
    for (Object value : values) {
      if (value != null) {
        return value;
      }
    }
    return null;
  }
}
