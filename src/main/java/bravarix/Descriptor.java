/*
 * Represents a keystroke as modifier bits plus a character or SWT key code. It converts between
 * three forms: the SWT values, a stored text such as "CTRL+SHIFT+a" that is read and written
 * through Preferences, and a display label. A static table filled by define maps canonical names
 * and aliases to codes, codes back to canonical names, and codes to labels; parseText reads names
 * through this table and format writes them. Instances are immutable, and the stored text is
 * computed once in the constructor.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a keystroke composition of an optional modifier key and an actual character or key
 * code.
 */
public final class Descriptor {
  private static final Logger LOG = LoggerFactory.getLogger("q.keystroke");
  /**
   * Maps upper-case names and aliases to key or modifier codes; this is the only map parseText
   * consults.
   */
  private static final Map nameToCode = new HashMap();
  /**
   * Maps a code to its canonical name; used for the stored text and as the label fallback.
   */
  private static final Map codeToName = new HashMap();
  /**
   * Maps a code to its display label, holding the Mac symbol on Mac when one is defined.
   */
  private static final Map codeToLabel = new HashMap();

  public static Descriptor of(final int modifiers, final int keyCode) {
    return new Descriptor(modifiers, keyCode);
  }

  @Nullable
  public static Descriptor parse(String key, Preferences settings) {
    // An absent setting gives null, which parseText returns as null; malformed text also gives
    // null after a warning.
    final String value = settings.get(key, null);
    return parseText(value);
  }

  public static void save(String key, @Nullable Descriptor keystroke, Preferences settings) {
    // Writes the same text that toString returns; a null keystroke writes null.
    SettingsHelper.writeString(key, keystroke != null ? keystroke.text : null, settings);
  }

  private Descriptor(int modifiers, int keyCode) {
    // Only bits within SWT.MODIFIER_MASK are accepted as modifiers.
    Assertions.assertTrue((modifiers & ~SWT.MODIFIER_MASK) == 0);
    this.modifiers = modifiers;
    this.keyCode = keyCode;
    // matches and KeyBindings use lowerChar, so 'A' and 'a' look up alike even though equals tells
    // them apart.
    this.lowerChar = Character.toLowerCase(keyCode);

    // The stored text is computed once; getLabel formats anew on each call.
    text = format(false);
  }

  public boolean equals(@Nullable Object other) {
    if (!(other instanceof Descriptor)) return false;

    final Descriptor that = (Descriptor) other;
    // Compares the raw key code, not lowerChar, together with the exact modifier bits.
    return keyCode == that.keyCode && modifiers == that.modifiers;
  }

  public int hashCode() {
    return modifiers << 4 + keyCode;
  }

  public String toString() {
    return text;
  }

  public String getLabel() {
    return format(true);
  }

  public int getKeyCode() {
    return keyCode;
  }

  public int getLowerChar() {
    return lowerChar;
  }

  public int getModifiers() {
    return modifiers;
  }

  public boolean hasKeyCode() {
    // Zero means the keystroke has only modifiers, as parsed from text such as "CTRL+".
    return keyCode != 0;
  }

  public boolean matches(@NotNull final Event event) {
    // The event's key code must equal the lower-case character, and the held modifiers must equal
    // this descriptor's modifiers exactly, so an extra modifier makes the match fail.
    return event.keyCode == lowerChar && (event.stateMask & SWT.MODIFIER_MASK) == modifiers;
  }

  private String format(boolean withLabels) {
    StringBuilder buf = new StringBuilder();
    // Example: CTRL|SHIFT with 'a' gives "CTRL+SHIFT+a" as text and "Ctrl+Shift+a" as a Windows
    // label. On Mac the label is the Shift and Ctrl symbols, in that order, run together with 'a'
    // and no plus signs.
    for (int modifier : modifierOrder(withLabels)) {
      if ((modifiers & modifier) != 0) {
        buf.append(keyName(modifier, withLabels));
        if (!withLabels || !Platform2.isMac()) buf.append("+");
      }
    }

    // A key code of zero adds nothing, leaving a modifier-only text that ends with a plus.
    if (keyCode != 0) buf.append(keyName(keyCode, withLabels));
    return buf.toString();
  }

  private String keyName(int keyCode, final boolean withLabels) {
    final Integer keyCodeKey = keyCode;
    String string = null;
    // Labels are tried only for display. Codes with no label, such as ESC or the function keys,
    // fall back to their canonical name.
    if (withLabels) string = (String) codeToLabel.get(keyCodeKey);
    if (string == null) {
      string = (String) codeToName.get(keyCodeKey);
      // If a code is in neither map, the result is the descriptor's own key code shown as a
      // character.
      if (string == null) string = String.valueOf((char) this.keyCode);
    }
    return string;
  }

  private int[] modifierOrder(boolean labels) {
    // The stored text uses one fixed order on every platform; labels use a per-platform order.
    if (!labels) {
      return new int[]{SWT.ALT, SWT.COMMAND, SWT.CTRL, SWT.SHIFT};
    }
    if (Platform2.isMac()) {
      return new int[]{SWT.SHIFT, SWT.CTRL, SWT.ALT, SWT.COMMAND};
    }
    if (Platform2.isWindows()) {
      return new int[]{SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND};
    }
    return new int[]{SWT.SHIFT, SWT.CTRL, SWT.ALT, SWT.COMMAND};
  }

  @Nullable
  private static Descriptor parseText(@Nullable String spec) {
    if (spec == null) return null;

    int keyCode = 0;
    int modifiers = 0;
    int index = 0;
    // The "+" delimiters are returned as tokens, so even-numbered tokens are names and
    // odd-numbered ones are separators. A key that is itself a plus therefore still parses:
    // "CTRL++" gives Ctrl with key '+'.
    StringTokenizer tokenizer = new StringTokenizer(spec, "+", true);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (index++ % 2 != 0) continue;

      /**
       * Check modifier.
       */
      if (tokenizer.hasMoreTokens()) {
        token = token.toUpperCase();
        Integer modifier = (Integer) nameToCode.get(token);
        if (modifier == null) {
          LOG.warn("Could not parse " + token + " out of " + spec);
          return null;
        }
        // A known name that is not a modifier, as in "ENTER+a", is rejected with a warning.
        if ((modifier & ~SWT.MODIFIER_MASK) != 0) {
          LOG.warn("Invalid modifier " + token + " out of " + spec);
          return null;
        }
        modifiers |= modifier;

      } else {
        /**
         * Check key.
         */
        if (token.length() == 1) {
          keyCode = token.charAt(0);
        } else {
          token = token.toUpperCase();
          Integer code = (Integer) nameToCode.get(token);
          if (code == null) {
            LOG.warn("Could not parse " + token + " out of " + spec);
            return null;
          }
          keyCode = code;
        }
      }
    }

    // Only reached when every name resolved.
    return Descriptor.of(modifiers, keyCode);
  }

  private final String text;
  private final int modifiers;
  private final int keyCode;
  private final int lowerChar;

  /**
   * Registers a key name with its aliases and its display label (the Mac label on Mac, if given).
   */
  private static void define(
      final String upper,
      @Nullable final String alias0,
      @Nullable final String alias1,
      final int keyCode,
      @Nullable String label,
      @Nullable final String macLabel
  ) {
    // format writes back only the canonical name; aliases are accepted only when parsing.
    Integer key = keyCode;
    codeToName.put(key, upper);
    nameToCode.put(upper, key);
    // alias1 is recorded only when alias0 is given.
    if (alias0 != null) {
      nameToCode.put(alias0, key);
      if (alias1 != null) nameToCode.put(alias1, key);
    }
    if (label != null) {
      // The Mac label replaces the general one only on Mac, and only if it is given. A null label
      // leaves the code without a label even when a Mac label exists.
      if (Platform2.isMac() && macLabel != null) label = macLabel;
      codeToLabel.put(key, label);
    }
  }

  static {
    // Modifier names share one table with key names; parseText tells them apart only through the
    // SWT.MODIFIER_MASK check.
    define("ALT", null, null, SWT.ALT, "Alt", "\u2325");
    define("COMMAND", null, null, SWT.COMMAND, "Command", "\u2318");
    define("CTRL", null, null, SWT.CTRL, "Ctrl", "\u2303");
    define("SHIFT", null, null, SWT.SHIFT, "Shift", "\u21E7");

    define("ARROW_DOWN", null, null, SWT.ARROW_DOWN, "Down", "\u2193");
    define("ARROW_LEFT", null, null, SWT.ARROW_LEFT, "Left", "\u2190");
    define("ARROW_RIGHT", null, null, SWT.ARROW_RIGHT, "Right", "\u2192");
    define("ARROW_UP", null, null, SWT.ARROW_UP, "Up", "\u2191");
    define("BREAK", null, null, SWT.BREAK, "Break", null);
    define("BS", "BACKSPACE", null, SWT.BS, "Backspace", "\u232B");
    define("CAPS_LOCK", null, null, SWT.CAPS_LOCK, "CapsLock", null);
    define("CR", "ENTER", "RETURN", SWT.CR, "Return", "\u21A9");
    define("DEL", "DELETE", null, SWT.DEL, "Delete", "\u2326");
    define("END", null, null, SWT.END, "End", "\u2198");
    define("ESC", "ESCAPE", null, SWT.ESC, null, null);
    define("F1", null, null, SWT.F1, null, null);
    define("F2", null, null, SWT.F2, null, null);
    define("F3", null, null, SWT.F3, null, null);
    define("F4", null, null, SWT.F4, null, null);
    define("F5", null, null, SWT.F5, null, null);
    define("F6", null, null, SWT.F6, null, null);
    define("F7", null, null, SWT.F7, null, null);
    define("F8", null, null, SWT.F8, null, null);
    define("F9", null, null, SWT.F9, null, null);
    define("F10", null, null, SWT.F10, null, null);
    define("F11", null, null, SWT.F11, null, null);
    define("F12", null, null, SWT.F12, null, null);
    define("F13", null, null, SWT.F13, null, null);
    define("F14", null, null, SWT.F14, null, null);
    define("F15", null, null, SWT.F15, null, null);
    define("F16", null, null, SWT.F16, null, null);
    define("F17", null, null, SWT.F17, null, null);
    define("F18", null, null, SWT.F18, null, null);
    define("F19", null, null, SWT.F19, null, null);
    define("F20", null, null, SWT.F20, null, null);
    define("FF", null, null, 12, null, null);
    define("HOME", null, null, SWT.HOME, "Home", "\u2196");
    define("INSERT", null, null, SWT.INSERT, "Insert", null);
    define("LF", null, null, SWT.LF, null, null);
    define("NUL", null, null, 0, null, null);
    define("NUM_LOCK", null, null, SWT.NUM_LOCK, "NumLock", null);
    define("NUMPAD_0", null, null, SWT.KEYPAD_0, "Numpad 0", null);
    define("NUMPAD_1", null, null, SWT.KEYPAD_1, "Numpad 1", null);
    define("NUMPAD_2", null, null, SWT.KEYPAD_2, "Numpad 2", null);
    define("NUMPAD_3", null, null, SWT.KEYPAD_3, "Numpad 3", null);
    define("NUMPAD_4", null, null, SWT.KEYPAD_4, "Numpad 4", null);
    define("NUMPAD_5", null, null, SWT.KEYPAD_5, "Numpad 5", null);
    define("NUMPAD_6", null, null, SWT.KEYPAD_6, "Numpad 6", null);
    define("NUMPAD_7", null, null, SWT.KEYPAD_7, "Numpad 7", null);
    define("NUMPAD_8", null, null, SWT.KEYPAD_8, "Numpad 8", null);
    define("NUMPAD_9", null, null, SWT.KEYPAD_9, "Numpad 9", null);
    define("NUMPAD_ADD", null, null, SWT.KEYPAD_ADD, "Numpad +", null);
    define("NUMPAD_DECIMAL", null, null, SWT.KEYPAD_DECIMAL, "Numpad-Decimal", null);
    define("NUMPAD_DIVIDE", null, null, SWT.KEYPAD_DIVIDE, "Numpad /", null);
    define("NUMPAD_ENTER", null, null, SWT.KEYPAD_CR, "Numpad-Enter", "\u2324");
    define("NUMPAD_EQUAL", null, null, SWT.KEYPAD_EQUAL, "Numpad-Equal", null);
    define("NUMPAD_MULTIPLY", null, null, SWT.KEYPAD_MULTIPLY, "Numpad *", null);
    define("NUMPAD_SUBTRACT", null, null, SWT.KEYPAD_SUBTRACT, "Numpad -", null);
    define("PAGE_DOWN", null, null, SWT.PAGE_DOWN, "Page Down", "\u21DF");
    define("PAGE_UP", null, null, SWT.PAGE_UP, "Page Up", "\u21DE");
    define("PAUSE", null, null, SWT.PAUSE, "Pause", null);
    define("PRINT_SCREEN", null, null, SWT.PRINT_SCREEN, "PrintScreen", null);
    define("SCROLL_LOCK", null, null, SWT.SCROLL_LOCK, "ScrollLock", null);
    define("SPACE", null, null, 32, Platform2.isMac() ? "\u2423" : "Space", null);
    define("TAB", null, null, SWT.TAB, "Tab", null);
    define("VT", null, null, 11, "VerticalTab", null);
  }
}
