/*
 * Checks that GroupItem keeps one item per text line of its StyledText through direct edits of the
 * widget. An inserted line gets a null item, deleted lines drop their items, and the version
 * counter grows on change. The widget is built through BlameView.create with all-white colors and
 * a Context that throws if its runtime is asked for.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class GroupItemTest {

  @Test
  void linesKeepTheirItemsThroughEdits() {
    final Display display = UiThread.createDisplay("GroupItemTest");
    try {
      final Shell shell = new Shell(display);
      // BlameColors takes 22 colors; all are white because only the line mapping is checked.
      final Color[] c = new Color[22];
      Arrays.fill(c, display.getSystemColor(SWT.COLOR_WHITE));
      final BlameColors colors = new BlameColors(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21]);
      final PanelColors panelColors = new PanelColors() {
        public Color getForeground() {
          return display.getSystemColor(SWT.COLOR_BLACK);
        }

        public Color getBorderColor(Composite container) {
          return display.getSystemColor(SWT.COLOR_GRAY);
        }

        public Color resolveColor(TokenStyle style) {
          return display.getSystemColor(SWT.COLOR_BLUE);
        }
      };
      final Context context = new Context() {
        public DateFormatSettings getSettings() {
          return new DateFormatSettings(ConfigSection.createRoot());
        }

        public ApplicationRuntime getRuntime() {
          throw new UnsupportedOperationException();
        }
      };
      final GroupItem group = BlameView.create(shell, colors, new BlameOptions(new AppOptions()), context, panelColors).getGroupItem();
      final StyledText text = group.getTextWidget();

      final BlameLine a = new BlameLine(0);
      final BlameLine b = new BlameLine(1);
      final BlameLine c2 = new BlameLine(2);
      // The lines end in CRLF, which the widget takes as its delimiter; the last line has none.
      group.setLines(List.of("a\r\n", "b\r\n", "c"), true, List.of(a, b, c2), null, null);
      assertEquals("\r\n", text.getLineDelimiter());
      assertEquals(3, group.getItemCount());
      assertSame(b, group.itemAt(1));

      final long version = group.getVersion();
      // Inserting CRLF plus "new" at offset 1, the end of "a", gives lines a, new, b, c. The new
      // line has no item, and b and c2 move down one.
      text.replaceTextRange(1, 0, "\r\nnew");
      assertEquals(Arrays.asList(a, null, b, c2), Arrays.asList(group.itemAt(0), group.itemAt(1), group.itemAt(2), group.itemAt(3)));
      assertTrue(group.getVersion() > version);

      text.replaceTextRange(text.getOffsetAtLine(1), text.getOffsetAtLine(3) - text.getOffsetAtLine(1), "");
      assertEquals(2, group.getItemCount());
      assertSame(c2, group.itemAt(1));
      assertNull(group.itemAt(2));

      // "a\nb\n" holds two lines, so the text has three lines but only two items are given.
      assertThrows(MissingMappingException.class, () -> group.setLines(List.of("a\nb\n", "c"), true, List.of(a, b), null, null));
    } finally {
      // The display is created inside the test and disposed even when an assertion fails.
      display.dispose();
    }
  }
}
