/*
 * Base class for themes. skin maps each widget to a hook for its type, and subclasses override the
 * hooks they need; the defaults do nothing, except the panel, tab folder and group hooks, which
 * forward to skinComposite. attach binds a theme to a display, and detach releases it and clears
 * the cached colors. disable only sets a flag that subclasses may test. The helpers give
 * subclasses cached RGB colors, system colors and GTK tree expander CSS.
 */
package com.miratra.app.gui.theme;

import bravarix.DockTabFolder;
import bravarix.GroupPanel;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Platform2;
import bravarix.CustomToolBar;
import bravarix.ThemeColor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

public abstract class SkinTheme {

  protected static final Logger logger = LoggerFactory.getLogger("theme");

  /**
   * Keyed by the packed 0xRRGGBB int, autoboxed. colorFor fills it on demand and detach empties
   * it.
   */
  private final Map colorCache = new HashMap();

  protected Display display;
  /**
   * Set by disable and cleared again by both attach and detach.
   */
  protected boolean disabled;

  protected SkinTheme() {
  }

  public void attach(@NotNull final Display display) {
    this.display = display;

    disabled = false;
  }

  public void disable() {
    disabled = true;
  }

  public void detach() {
    disabled = false;

    colorCache.clear();

    display = null;
  }

  /**
   * Items are skipped entirely. The instanceof tests run in order and the first match wins, so a
   * class that satisfies several tests gets only the first hook. Shell is a Composite, so it is
   * matched inside the Composite branch. Controls of types not listed here get no type hook, and
   * widgets that are neither a Control nor a Menu are ignored.
   */
  public void skin(@NotNull final Widget widget) {
    if (widget instanceof Item) {
      return;
    }

    if (widget instanceof Control) {
      final Control control = (Control)widget;

      if (control instanceof Composite) {
        final Composite composite = (Composite)control;

        if (control instanceof DockTabFolder) {
          skinPanel((DockTabFolder)control);
        }
        else if (control instanceof TabFolder) {
          skinTabFolder((TabFolder)control);
        }
        else if (control instanceof GroupPanel) {
          skinGroup((GroupPanel)control);
        }
        else if (control instanceof Table) {
          skinTable((Table)control);
        }
        else if (control instanceof Tree) {
          skinTree((Tree)control);
        }
        else if (control instanceof Combo) {
          skinCombo((Combo)control);
        }
        else if (control instanceof ToolBar) {
          skinToolBar((ToolBar)control);
        }
        else if (control instanceof CustomToolBar) {
          skinCustomTable((CustomToolBar)control);
        }
        else if (control instanceof StyledText) {
          skinStyledText((StyledText)control);
        }
        else if (control instanceof Shell) {
          skinShell((Shell)control);
        }
        else {
          skinComposite(composite);
        }
      }
      else if (control instanceof Button) {
        final int style = control.getStyle();
        // Check is tested before radio, so a style that carries both bits is treated as a check
        // box.
        if ((style & SWT.CHECK) != 0) {
          skinCheck(control);
        }
        else if ((style & SWT.RADIO) != 0) {
          skinRadio(control);
        }
        else {
          skinButton(control);
        }
      }
      else if (control instanceof Label) {
        skinControl(control);
      }
      else if (control instanceof Text) {
        skinText(control);
      }
      else if (control instanceof Sash) {
        skinSash(control);
      }
      else if (control instanceof Link) {
        skinLink(control);
      }
      else if (control instanceof Scale) {
        skinScale(control);
      }
      else if (control instanceof Slider) {
        skinSlider(control);
      }

      // Runs after, and in addition to, whichever type hook matched above.
      if (control instanceof Skinnable) {
        skinSkinnable((Skinnable)control);
      }
    }
    else if (widget instanceof Menu) {
      final Menu menu = (Menu)widget;
      skinMenu(menu);
    }
  }

  protected void skinPanel(@NotNull final DockTabFolder control) {
    skinComposite(control);
  }

  protected void skinTabFolder(@NotNull final TabFolder control) {
    skinComposite(control);
  }

  protected void skinGroup(@NotNull final GroupPanel control) {
    skinComposite(control);
  }

  protected void skinTable(@NotNull final Table control) {
  }

  protected void skinTree(@NotNull final Tree control) {
  }

  protected void skinCombo(@NotNull final Combo control) {
  }

  protected void skinToolBar(@NotNull final ToolBar toolBar) {
  }

  protected void skinCustomTable(@NotNull final CustomToolBar table) {
  }

  protected void skinStyledText(@NotNull final StyledText styledText) {

  }

  protected void skinShell(@NotNull final Shell control) {
  }

  protected void skinComposite(@NotNull final Composite composite) {

  }

  protected void skinControl(@NotNull final Control control) {

  }

  protected void skinText(@NotNull final Control control) {

  }

  protected void skinCheck(@NotNull final Control control) {

  }

  protected void skinRadio(@NotNull final Control control) {

  }

  protected void skinButton(@NotNull final Control control) {

  }

  protected void skinSash(@NotNull final Control control) {

  }

  protected void skinLink(@NotNull final Control control) {

  }

  protected void skinScale(@NotNull final Control control) {

  }

  protected void skinSlider(@NotNull final Control control) {
  }

  protected void skinMenu(final Menu menu) {

  }

  protected void skinSkinnable(@NotNull final Skinnable control) {
  }

  // GTK draws tree expanders with a CSS color blended between background and foreground
  protected final void applyTreeCss(@NotNull final Tree tree) {
    if (Platform2.isGtk()) {
      final Color fore = tree.getForeground();
      final Color back = tree.getBackground();
      final StringBuilder css = new StringBuilder();
      css.append("treeview.view.expander {color: ");
      // Uses the tree's colors as they are now, so a later color change needs a fresh call. On
      // platforms other than GTK nothing is stored.
      final ThemeColor color = ThemeColor.blend(back, fore, 0.33d);
      color.appendHex(css);
      css.append(";}");
      tree.setData("org.eclipse.swt.internal.gtk.css", css.toString());
    }
  }

  /**
   * Unpacks 0xRRGGBB; for example, 0x336699 gives red 0x33, green 0x66 and blue 0x99. The masks
   * drop any bits above 24, so 0xFF336699 produces the same channels but is cached under a
   * separate key. Each key creates its color once, and the color is reused until detach clears the
   * cache.
   */
  protected Color colorFor(final int rgb) {
    Color color = (Color)colorCache.get(rgb);
    if (color == null) {
      final int red = (rgb >> 16) & 0xff;
      final int green = (rgb >> 8) & 0xff;
      final int blue = rgb & 0xff;

      color = new Color(red, green, blue);
      colorCache.put(rgb, color);
    }
    return color;
  }

  /**
   * display is null before attach and after detach, so call this only while the theme is attached.
   */
  protected Color systemColor(final int constant) {
    return display.getSystemColor(constant);
  }
}
