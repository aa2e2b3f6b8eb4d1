/*
 * A fixed set of three whitespace-handling modes, each identified by a string that save and load
 * keep in Preferences. The private constructor makes these constants the only instances, so modes
 * can be compared by identity.
 */
package bravarix;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class WhitespaceMode {
   public static final WhitespaceMode NONE = new WhitespaceMode("none");
   public static final WhitespaceMode IGNORE_LEADING_AND_TRAILING = new WhitespaceMode("ignore-leading-and-trailing");
   public static final WhitespaceMode IGNORE_ALL = new WhitespaceMode("ignore-all");

   public static void save(String tagName, WhitespaceMode mode, Preferences prefs) {
      prefs.put(tagName, mode.value);
   }

   /**
    * @return default value if not defined
    */
   @Nullable
   public static WhitespaceMode load(String tagName, WhitespaceMode defaultValue, Preferences prefs) {
      // A null default passes null as the fallback, and a null result returns defaultValue
      // directly.
      String modeValue = prefs.get(tagName, defaultValue != null ? defaultValue.value : null);

      if (modeValue == null) {
         return defaultValue;
      }

      for (WhitespaceMode mode : Arrays.asList(NONE, IGNORE_LEADING_AND_TRAILING, IGNORE_ALL)) {
         if (mode.value.equals(modeValue)) {
            return mode;
         }
      }

      // A stored string that matches no constant also falls back to the default.
      return defaultValue;
   }

   private final String value;

   private WhitespaceMode(String value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return value;
   }
}
