/*
 * Extends StyledText with per-line spacing and its own key binding table. Per-line spacings are
 * kept in lineSpacings and reach the widget's layout through a LineSpacingAdapter installed on
 * first use. The pixel offset of each line is cached in lineOffsets and rebuilt lazily; setText,
 * any verified text change and any spacing change drop that cache. A key press that maps to a
 * registered KeyBinding runs it, and StyledText's own handling is cancelled when the binding
 * returns true.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Adds support for line spacing to {@link StyledText}.
 */
public class SpacedStyledText extends StyledText {
  public SpacedStyledText(Composite parent, int style) {
    super(parent, style);

    // A single listener serves both events: Verify only drops the cached offsets, and VerifyKey
    // dispatches to registered bindings.
    Listener listener = event -> {
      if (event.type == SWT.Verify) {
        invalidateLineOffsets();
        return;
      }

      if (event.type == ST.VerifyKey) {
        // Keys already vetoed by an earlier listener are left alone.
        if (!event.doit) {
          return;
        }

        // Skips events with no key bits in the key code, such as a lone modifier press.
        if ((event.keyCode & SWT.KEY_MASK) == 0) {
          return;
        }

        KeyBinding binding = findKeyBinding(event);
        if (binding == null) {
          return;
        }

        // Setting doit to false stops StyledText from running its own action for the key.
        if (binding.execute(this, event)) {
          event.doit = false;
        }
      }
    };

    addListener(SWT.Verify, listener);
    addListener(ST.VerifyKey, listener);
  }

  private final Map keyBindings = new HashMap();

  /**
   * Spacing per line, or null when only the widget-wide spacing applies; it may be shorter than
   * the line count, and missing lines fall back to getLineSpacing.
   */
  int[] lineSpacings;

  /**
   * Entry i is the top y of line i, and entry lineCount is the total height.
   */
  private int[] lineOffsets;

  @Override
  public void setText(String text) {
    super.setText(text);
    invalidateLineOffsets();
  }

  public int getLineSpacingAt(int lineIndex) {
    if (lineSpacings == null || lineIndex >= lineSpacings.length) {
      return getLineSpacing();
    } else {
      return lineSpacings[lineIndex];
    }
  }

  public void setLineSpacing(int lineIndex, int spacing) {
    // Ensure length is correct.
    int lineCount = this.getLineCount();
    // The first call allocates the array and installs the adapter so the layout asks for spacing
    // line by line.
    if (lineSpacings == null) {
      lineSpacings = new int[lineCount];
      setLineSpacingProvider(new LineSpacingAdapter(this));
    } else if (lineSpacings.length != lineCount) {
      int[] oldLineSpacings = lineSpacings;
      lineSpacings = new int[lineCount];
      System.arraycopy(oldLineSpacings, 0, lineSpacings, 0, Math.min(oldLineSpacings.length, lineSpacings.length));
    }

    // lineIndex must be below getLineCount, or the store throws.
    lineSpacings[lineIndex] = spacing;
    invalidateLineOffsets();
  }

  public void clearLineSpacing() {
    lineSpacings = null;
    // Without the provider the layout goes back to uniform spacing; ensureLineOffsets then drops
    // the cache because lineSpacings is null.
    setLineSpacingProvider(null);
  }

  public final int getLineHeightAt(int lineIndex, boolean allowSpacing) {
    if (!ensureLineOffsets()) {
      return getLineHeight() + (allowSpacing ? getLineSpacing() : 0);
    }

    int height = lineOffsets[lineIndex + 1] - lineOffsets[lineIndex];
    if (!allowSpacing) {
      // Subtracting the line's own spacing leaves the bare line height.
      height -= lineSpacings != null && lineIndex < lineSpacings.length ? lineSpacings[lineIndex] : getLineSpacing();
    }

    return height;
  }

  public int getTotalHeight() {
    int lineCount = getLineCount();
    if (!ensureLineOffsets()) {
      return (getLineHeight() + getLineSpacing()) * lineCount;
    }

    // The last offset is the sum of every line's height and spacing.
    return lineOffsets[lineCount];
  }

  /**
   * Letter keys are bound independently of the key case. All other keys remain unchanged.
   */
  public void addKeyBinding(int key, KeyBinding binding) {
    if (binding == null) {
      throw new NullPointerException();
    }
    int modifiers = key & SWT.MODIFIER_MASK;
    int keyOnly = key & 0x100ffff;

    // Letters are stored under both their upper and lower case forms with the same modifiers,
    // pointing to the same binding.
    if (Character.isDefined(keyOnly) && Character.isLetter((char) keyOnly)) {
      int modifiedKeyUp = modifiers | Character.toUpperCase((char) keyOnly);
      keyBindings.put(modifiedKeyUp, binding);
      int modifiedKeyDown = modifiers | Character.toLowerCase((char) keyOnly);
      keyBindings.put(modifiedKeyDown, binding);
    } else {
      keyBindings.put(key, binding);
    }

    // Removes StyledText's built-in action for the key so only this table acts on it.
    setKeyBinding(key, SWT.NULL);
  }

  public KeyBinding findKeyBinding(Event event) {
    // Looks up the key code combined with the state mask, the form the keys were stored in.
    return (KeyBinding) keyBindings.get(event.keyCode | event.stateMask);
  }

  public String getLineText(int lineIndex) {
    StyledTextContent content = getContent();
    int lineCount = content.getLineCount();
    // Returns the line break that ends the line. The last line has no next line offset to read, so
    // it and out-of-range indices give an empty string.
    if (lineIndex < 0 || lineIndex >= lineCount - 1) {
      return "";
    }

    int startOffset = content.getOffsetAtLine(lineIndex);
    int endOffset = content.getOffsetAtLine(lineIndex + 1);

    int textOffset = Math.max(startOffset, endOffset - 2);

    // At most the line's last two characters are read. Example: "ab\r\n" reads "\r\n" and returns
    // it, and "ab\n" reads "b\n" and returns "\n".
    String text = content.getTextRange(textOffset, endOffset - textOffset);

    for (int i = text.length(); i-- > 0;) {
      char ch = text.charAt(i);
      if (ch == '\n' || ch == '\r') {
        continue;
      } else {
        return text.substring(i + 1);
      }
    }

    return text;
  }

  private boolean ensureLineOffsets() {
    if (lineSpacings == null) {
      lineOffsets = null;
      return false;
    }

    if (lineOffsets != null) {
      return true;
    }

    int lineCount = getLineCount();
    lineOffsets = new int[lineCount + 1];
    lineOffsets[0] = 0;

    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
      int lineHeight = getLineHeight(getOffsetAtLine(lineIndex));
      int lineSpacing = lineIndex < lineSpacings.length ? lineSpacings[lineIndex] : getLineSpacing();

      // Each line adds the height at its first offset plus its own or the default spacing to the
      // running total.
      lineOffsets[lineIndex + 1] = lineOffsets[lineIndex] + lineHeight + lineSpacing;
    }

    return true;
  }

  private void invalidateLineOffsets() {
    lineOffsets = null;
  }
}
