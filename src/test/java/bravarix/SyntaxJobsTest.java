/*
 * Checks what a GroupItem text view draws: token colours chosen by file name, plain text when
 * highlighting is switched off, and tab and line-end symbols when whitespace is shown. A shared
 * Display, one shell holding a BlameView, and its GroupItem are created once in @BeforeAll. The
 * switched-off case runs main in a child JVM with a system property and judges it by its exit
 * code. Whitespace symbols are found by printing the widget to an image and looking for pixels
 * that differ from the background.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;

/** Syntax colours and whitespace symbols as a text view of the window draws them. */
class SyntaxJobsTest {
  private static Display display;
  private static Shell shell;
  private static GroupItem group;
  /**
   * Each style maps to a colour whose red is its index in TokenStyle.all, so a colour read back
   * names its style.
   */
  private static final ColorResolver resolver = style -> new Color(TokenStyle.all.indexOf(style), 0, 0);

  private static SyntaxSettings settings;
  private static AppContext context;

  @BeforeAll
  static void open(@TempDir Path config) throws Exception {
    display = UiThread.createDisplay("SyntaxJobsTest");
    context = BravaRixFrameTest.createContext(config, display);
    settings = context.getTextSettings().getSyntaxHighlighting();
    group = createGroup();
  }

  private static GroupItem createGroup() {
    shell = new Shell(display);
    shell.setLayout(new FillLayout());
    // BlameColors takes 22 colours; all are white here, since the tests read token colours only
    // through the resolver.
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
        return resolver.resolveColor(style);
      }
    };
    // getRuntime throws, so creating the BlameView here must not ask for the runtime, or
    // @BeforeAll fails.
    final Context context = new Context() {
      public DateFormatSettings getSettings() {
        return new DateFormatSettings(ConfigSection.createRoot());
      }

      public ApplicationRuntime getRuntime() {
        throw new UnsupportedOperationException();
      }
    };
    final GroupItem item = BlameView.create(shell, colors, new BlameOptions(new AppOptions()), context, panelColors).getGroupItem();
    shell.setSize(400, 200);
    shell.open();
    return item;
  }

  @AfterAll
  static void close() {
    display.dispose();
  }

  /** The style GroupItem's highlighting gives the needle, as the renderer asks for it. */
  private static TokenStyle styleAt(String text, String needle) {
    final int at = text.indexOf(needle);
    // The line is the count of '\n' before the needle; limit -1 keeps the empty part after a
    // newline that sits right before the needle.
    final int line = text.substring(0, at).split("\n", -1).length - 1;
    final int column = at - text.lastIndexOf('\n', at - 1) - 1;
    final Color color = group.getLineColorProvider().getLineColors(line, text.split("\n")[line].length(), resolver)[column];
    return (TokenStyle) TokenStyle.all.get(color.getRed());
  }

  private static final String JAVA = "class A { // c\n\tString s = \"t\";\n}";

  private static void showJava() {
    // Three lines with three null per-line entries, and no visible whitespace, highlighted by the
    // syntax chosen for src/A.java.
    group.setLines(Arrays.asList(JAVA.split("\n")), false, Arrays.asList(new Object[3]), null, settings.getSyntax("src/A.java"));
  }

  @Test
  void fileBlamedInTheWindowIsColouredByItsName(@TempDir Path repo) throws Exception {
    try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
      // The committed file holds exactly the JAVA text, so the window shows three lines.
      Files.writeString(repo.resolve("A.java"), JAVA);
      git.add().addFilepattern("A.java").call();
      final PersonIdent ident = new PersonIdent("a", "a@example.com");
      git.commit().setMessage("a").setAuthor(ident).setCommitter(ident).call();
    }
    final BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
    view.setVisible(true);
    try {
      view.openPath(repo.resolve("A.java").toAbsolutePath(), null, null);
      BravaRixFrameTest.waitForBlame(display, view.getModel());
      final GroupItem blamed = view.getPanel().getBlameView().getGroupItem();
      final long end = System.currentTimeMillis() + 30_000;
      // Waits until all three lines are in the view, for at most 30 s.
      while (blamed.getItemCount() < 3 && System.currentTimeMillis() < end) {
        if (!display.readAndDispatch()) {
          Monitor2.sleep(0.01);
        }
      }
      final Color[] colors = blamed.getLineColorProvider().getLineColors(0, 14, resolver);
      assertEquals(TokenStyle.KEYWORD, TokenStyle.all.get(colors[0].getRed()));
      assertEquals(TokenStyle.COMMENT, TokenStyle.all.get(colors[10].getRed()));
    } finally {
      // Only the window's shell is disposed; the shared display and group stay open for the other
      // tests.
      view.getShell().dispose();
    }
  }

  /** Started with the switch off (a restart setting): the same text stays plain. */
  public static void main(String[] args) {
    // Runs in the child JVM. It builds its own display and group, and takes settings from a fresh
    // ThemeSettings that sees the -D property. It exits with 0 only if the group has no line
    // colour provider after Java text is shown.
    display = UiThread.createDisplay("SyntaxJobsTest");
    group = createGroup();
    settings = new ThemeSettings(ConfigSection.createRoot()).getSyntaxHighlighting();
    showJava();
    System.exit(group.getLineColorProvider() == null ? 0 : 1);
  }

  @Test
  void switchedOffHighlightingDrawsPlainText() throws Exception {
    // Same JVM and classpath with textEditors.syntaxHighlighting=false; inheritIO lets the child's
    // output appear in the test log.
    final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-DtextEditors.syntaxHighlighting=false",
        "-cp", System.getProperty("java.class.path"), SyntaxJobsTest.class.getName()).inheritIO().start();
    assertEquals(0, process.waitFor());
  }

  @Test
  void visibleWhitespaceDrawsTabAndLineEndSymbols() {
    // The first line includes its "\n" and visible whitespace is on. Offsets: 'a' 0, tab 1, 'b' 2,
    // line end 3.
    group.setLines(List.of("a\tb\n", "c"), true, Arrays.asList(new Object[2]), null, null);
    final StyledText text = group.getTextWidget();
    // The tab area runs from the x of offset 1 to the x of offset 2, inset 2 px from the top and
    // bottom of the line.
    final Rectangle tab = new Rectangle(text.getLocationAtOffset(1).x, 2, text.getLocationAtOffset(2).x - text.getLocationAtOffset(1).x, text.getLineHeight() - 4);
    // The line-end area starts 1 px right of offset 3 and is two line heights wide, which leaves
    // room for the symbol.
    final Rectangle end = new Rectangle(text.getLocationAtOffset(3).x + 1, 2, 2 * text.getLineHeight(), text.getLineHeight() - 4);
    // Mode 0 must draw nothing in either area, and mode 1 must draw in both.
    group.whitespaceMode = 0;
    assertFalse(drawn(tab) || drawn(end), "symbols drawn while whitespace is hidden");
    group.whitespaceMode = 1;
    assertTrue(drawn(tab), "no tab symbol");
    assertTrue(drawn(end), "no line-end symbol");
  }

  /** Whether anything but the background is drawn in the area. */
  private static boolean drawn(Rectangle area) {
    final StyledText text = group.getTextWidget();
    // Redraw, update, and draining the queue make the new whitespace mode take effect before the
    // widget is printed.
    text.redraw();
    text.update();
    while (display.readAndDispatch()) {
    }
    final Point size = text.getSize();
    final Image image = new Image(display, size.x, size.y);
    final GC gc = new GC(image);
    try {
      text.print(gc);
      final ImageData data = image.getImageData();
      // The area's top-left pixel counts as background; any other pixel value inside the area
      // counts as drawn.
      final int background = data.getPixel(area.x, area.y);
      for (int x = area.x; x < area.x + area.width; x++) {
        for (int y = area.y; y < area.y + area.height; y++) {
          if (data.getPixel(x, y) != background) {
            return true;
          }
        }
      }
      return false;
    } finally {
      gc.dispose();
      image.dispose();
    }
  }
}
