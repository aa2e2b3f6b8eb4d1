/*
 * Static helpers that read and write typed values in Preferences. Writing null removes the key,
 * and a missing or unusable key reads back as null or the given default. Collections are stored as
 * a ConfigGroup with one part per element, each holding its string under the empty key. Doubles
 * are stored as text.
 */
package bravarix;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.miratra.io.PathMapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingsHelper {

  public static void writeSettings(Preferences prefs, PathMapper pm) {
    ConfigSection.bindStream(prefs, pm);
  }

  @Nullable
  public static Date readDate(String key, Preferences prefs) {
    long time = prefs.getLong(key, 0L);
    // Zero or less means absent, so a stored epoch-zero or negative time reads as null.
    return time <= 0L ? null : new Date(time);
  }

  public static void writeDate(String key, @Nullable Date date, Preferences prefs) {
    if (date != null) {
      prefs.putLong(key, date.getTime());
    }
    else {
      prefs.remove(key);
    }
  }

  public static Collection readStrings(String key, final Collection list, Preferences prefs) {
    ConfigGroup value = prefs.getValue(key);
    // The target is cleared even when the key is absent, so a missing key leaves it empty; the
    // same collection is returned.
    list.clear();
    if (value != null) {
      List strings = toList(value);
      list.addAll(strings);
    }

    return list;
  }

  @NotNull
  public static List toList(ConfigGroup value) {
    // Each part's string sits under the empty key; a part without one yields a null element.
    List strings = value.convertParts((restore) -> restore.get("", (String)null));
    return strings;
  }

  public static void writeCollection(String key, final Collection list, Preferences prefs) {
    ConfigGroup value = prefs.requireValue(key);
    fillCollection(list, value);
  }

  public static void fillCollection(final Collection list, ConfigGroup value) {
    // One part per element; each element is cast to String, so other types throw
    // ClassCastException.
    value.setParts(list, (part, restore) -> {
      restore.put("", (String)part);
    });
  }

  public static void writeString(String key, @Nullable String str, Preferences prefs) {
    if (str != null) {
      prefs.put(key, str);
    }
    else {
      prefs.remove(key);
    }
  }

  @NotNull
  public static ImageBase readEnumByClass(@NotNull String key, @NotNull ImageBase def, @NotNull Class clazz, @NotNull Preferences prefs) {
    // Matches the stored id against the values that ImageBase.valuesOf returns for clazz.
    return readEnumFromList(key, def, ImageBase.valuesOf(clazz), prefs);
  }

  @NotNull
  public static ImageBase readEnumFromList(@NotNull String key, @NotNull ImageBase def, @NotNull List values, @NotNull Preferences prefs) {
    String value = prefs.get(key, (String)null);
    if (value != null) {
      Iterator it = values.iterator();

      while(it.hasNext()) {
        ImageBase v = (ImageBase)it.next();
        // Linear search in which the first id match wins; an absent or unknown id falls back to
        // def.
        if (v.getId().equals(value)) {
          return v;
        }
      }
    }

    return def;
  }

  public static void writeEnum(@NotNull String key, @Nullable ImageBase value, @NotNull Preferences prefs) {
    writeString(key, value != null ? value.getId() : null, prefs);
  }

  @Nullable
  public static Integer readInteger(@NotNull final String key, @NotNull final Preferences prefs) {
    // The key check and the read go together through prefs.execute; a missing key gives null
    // rather than 0.
    return (Integer)prefs.execute(() -> prefs.containsKey(key) ? prefs.getInt(key, 0) : null);
  }

  public static void writeInteger(@NotNull String key, @Nullable Integer value, @NotNull Preferences prefs) {
    if (value != null) {
      prefs.putInt(key, value);
    }
    else {
      prefs.remove(key);
    }
  }

  @Nullable
  public static Boolean readBoolean(String key, Preferences prefs) {
    // Returns null for a missing key, so absent can be told apart from false.
    return prefs.containsKey(key) ? prefs.getBoolean(key, false) : null;
  }

  public static double readDouble(String key, double def, Preferences prefs) {
    String value = prefs.get(key, (String)null);
    if (value != null) {
      try {
        // An unparsable value such as "abc" falls back to def, just like a missing one.
        return Double.parseDouble(value);
      }
      catch (NumberFormatException e) {
        return def;
      }
    }
    else {
      return def;
    }
  }

  public static void writeDouble(String key, double value, Preferences prefs) {
    // Double.toString output parses back with Double.parseDouble in readDouble, for example 0.1 to
    // "0.1" and back.
    prefs.put(key, Double.toString(value));
  }
}
