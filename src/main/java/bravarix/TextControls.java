/*
 * Builds a wrapped read-only styled text whose URLs act as links, and sets up text and combo
 * fields. Each URL match becomes an underlined link range that carries its URL in the range's
 * data. A mouse-up handler later finds the range under the pointer and passes that URL to the
 * handler.
 */
package bravarix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Setup shared by text and combo fields: Ctrl/Cmd+A selects the whole text, and setting a null
 * text clears the field.
 */
public final class TextControls {
  /**
   * Matches http or https URLs up to whitespace, a backtick, a quote or a closing parenthesis, so
   * a link inside quotes or parentheses stops before the closing mark.
   */
  private static final Pattern URL = Pattern.compile("https?://[^\\s`'\")]+");

  private TextControls() {
  }

  /**
   * A wrapped read-only text of the given width; its URLs are links that go to the handler.
   */
  @NotNull
  public static Control createReadOnlyText(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent, @NotNull ActionListener linkHandler) {
    final StyledText styledText = ControlFactory2.createStyledText(parent, font);
    styledText.setText(text);
    final Matcher matcher = URL.matcher(text);
    while (matcher.find()) {
      final StyleRange range = new StyleRange();
      range.start = matcher.start();
      range.length = matcher.end() - matcher.start();
      range.underline = true;
      range.underlineStyle = SWT.UNDERLINE_LINK;
      // The URL is stored on the range, so the click handler gets it back without matching again.
      range.data = matcher.group();
      styledText.setStyleRange(range);
    }
    styledText.addListener(SWT.MouseUp, event -> {
      final int offset = styledText.getOffsetAtPoint(new Point(event.x, event.y));
      // A negative offset means the point lies off the text, and then no range is looked up.
      final StyleRange range = offset >= 0 ? styledText.getStyleRangeAtOffset(offset) : null;
      if (range != null && range.data instanceof String) {
        linkHandler.setValue((String) range.data, null);
      }
    });
    // The preferred size keeps the given width and takes the height that the wrapped text needs at
    // that width.
    LayoutUtil.storePreferredSize(styledText, new Point(width, styledText.computeSize(width, SWT.DEFAULT).y));
    return styledText;
  }

  public static void configure(@NotNull Control control) {
    control.addListener(SWT.KeyDown, event -> {
      // Only MOD1 alone counts: with Shift or Alt also held, stateMask differs and the key is left
      // alone, as is an event another listener has already cancelled.
      if (!event.doit || event.stateMask != SWT.MOD1 || event.keyCode != 'a') {
        return;
      }
      if (control instanceof Text) {
        ((Text) control).selectAll();
      } else if (control instanceof Combo) {
        final Combo combo = (Combo) control;
        combo.setSelection(new org.eclipse.swt.graphics.Point(0, combo.getText().length()));
      } else {
        return;
      }
      // Reached only after a selection was made; clearing doit stops the platform from handling
      // the key again.
      event.doit = false;
    });
  }

  public static void setText(@Nullable String text, @NotNull Combo combo) {
    combo.setText(text != null ? text : "");
  }

  public static void setText(@Nullable String text, @NotNull Text textField) {
    TextSupport.setText(text, textField);
  }
}
