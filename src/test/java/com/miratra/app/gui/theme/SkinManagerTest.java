/*
 * Checks theme colours in two ways. Switching SkinManager between the light and dark property
 * themes must change both the table.background colour that ThemeHelper reports and the real
 * background of a Table. QPropertyTheme must resolve aliases and blends, and give null for
 * malformed or missing keys. Both tests use Display.getDefault, so they share one display.
 */
package com.miratra.app.gui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class SkinManagerTest {

  @Test
  void lightAndDarkThemesGiveDifferentColours() throws Exception {
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try {
      Table table = new Table(shell, SWT.NONE);
      SkinManager skinManager = new SkinManager(display);

      // Themes come from class path resources. flush runs after each switch so queued updates
      // reach the table before its background is read.
      skinManager.setTheme(new QPropertyTheme(load("/light-theme.properties")));
      flush(display);
      RGB lightKey = ThemeHelper.getColorTheme(display).getColor("table.background").getRGB();
      RGB lightTable = table.getBackground().getRGB();

      skinManager.setTheme(new QPropertyTheme(load("/dark-theme.properties")));
      flush(display);
      RGB darkKey = ThemeHelper.getColorTheme(display).getColor("table.background").getRGB();
      RGB darkTable = table.getBackground().getRGB();

      // White for light and 2b2b2b for dark, and in each theme the table's background must equal
      // the key's colour.
      assertEquals(new RGB(0xff, 0xff, 0xff), lightKey);
      assertEquals(new RGB(0x2b, 0x2b, 0x2b), darkKey);
      assertEquals(lightKey, lightTable);
      assertEquals(darkKey, darkTable);
    } finally {
      shell.dispose();
    }
  }

  @Test
  void aliasesDeriveAndBlendResolve() {
    Properties props = new Properties();
    props.setProperty("base", "#000000");
    props.setProperty("white", "#ffffff");
    props.setProperty("alias", "base");
    // Blends black and white at 0.5. The test checks only that the result is neither end, so the
    // exact rounding is not fixed.
    props.setProperty("mix", "blend(base, white, 0.5)");
    // Not a valid hex colour; getColor is expected to return null for it, as for the unknown key,
    // rather than throw.
    props.setProperty("broken", "#zz");
    QPropertyTheme theme = new QPropertyTheme(props);
    // Creates the default display if there is none, before any colour is asked for.
    Display.getDefault();

    assertEquals(new RGB(0, 0, 0), theme.getColor("alias").getRGB());
    RGB mix = theme.getColor("mix").getRGB();
    assertNotEquals(new RGB(0, 0, 0), mix);
    assertNotEquals(new RGB(255, 255, 255), mix);
    assertEquals(null, theme.getColor("broken"));
    assertEquals(null, theme.getColor("missing"));
  }

  private static Properties load(String resource) throws Exception {
    Properties props = new Properties();
    // The resource is looked up from the class path root; a missing one gives a null stream, and
    // load then fails.
    try (InputStream in = SkinManagerTest.class.getResourceAsStream(resource)) {
      props.load(in);
    }
    return props;
  }

  /**
   * Dispatches until the queue is empty, without sleeping.
   */
  private static void flush(Display display) {
    while (display.readAndDispatch()) {
    }
  }
}
