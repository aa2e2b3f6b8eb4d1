/*
 * Supplies the concrete skin for the application's widgets. On attach it derives a set of tinted
 * backgrounds from the display's system colors. The hooks that SkinTheme.skin dispatches to then
 * choose one of those tints, a system color, the parent's colors or a reset to null, based on the
 * widget's "org.eclipse.swt.skin.class" data string. The tint fields are written only in attach,
 * so every hook that reads them relies on attach having run first, which SkinManager.setTheme does
 * before reskinning. Whether check boxes, radio buttons and scales copy their parent's colors is
 * fixed once, in the constructor.
 */
package com.miratra.app.gui.theme;

import bravarix.CompareUtil;
import bravarix.DockTabFolder;
import bravarix.GroupPanel;
import bravarix.MathUtil;
import bravarix.ObjectUtil;
import bravarix.Platform2;
import bravarix.Settings;
import bravarix.ThemeColor;
import bravarix.UiThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

public class DefaultSkinTheme extends SkinTheme {

  /**
   * Read once in the constructor. When true, check boxes, radio buttons and scales copy their
   * parent's colors. When false, check boxes and radio buttons without a skin class are reset to
   * the default background, and scales are left unchanged.
   */
  private final boolean inheritColors;

  /**
   * The tints below are created in attach and stay null until it runs. selectedBackground is set
   * only on GTK, so on other platforms it stays null and skinPanel uses the selection system color
   * instead.
   */
  private Color warningBackground;
  private Color failureBackground;
  private Color successBackground;
  private Color infoBackground;
  private Color bannerBackground;
  private Color notFoundBackground;
  private Color selectedBackground;

  /**
   * The platform default is computed first and then passed as the default for the setting, so a
   * stored value for defaultTheme.buttons.inheritColors overrides it. On GTK the default becomes
   * false; elsewhere it stays true.
   */
  public DefaultSkinTheme() {
    boolean inherit = true;
    // on GTK buttons don't inherit the parent colors by default
    if (Platform2.isGtk()) {
      if (CompareUtil.compareVersions(UiThread.gtkVersion(), "3.20") < 0) {
        inherit = false;
      }
      else {
        UiThread.getInstance();
        inherit = false;
      }
    }
    inheritColors = Settings.getBoolean("defaultTheme.buttons.inheritColors", inherit);
  }

  @Override
  public void attach(@NotNull final Display display) {
    super.attach(display);

    final Color background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    final Color widgetBackground = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    final Color red = display.getSystemColor(SWT.COLOR_RED);
    final Color green = display.getSystemColor(SWT.COLOR_GREEN);
    final Color yellow = display.getSystemColor(SWT.COLOR_YELLOW);

    // The last argument is the blend ratio. The warning and info tints use 0.10, while the failure
    // and success tints use 0.20; the banner is blended from the widget background rather than the
    // list background.
    warningBackground = new Color(ThemeColor.blend(background, red, 0.10d).toRgb());
    failureBackground = new Color(ThemeColor.blend(background, red, 0.20d).toRgb());
    successBackground = new Color(ThemeColor.blend(background, green, 0.20d).toRgb());
    infoBackground = new Color(ThemeColor.blend(background, yellow, 0.10d).toRgb());
    bannerBackground = new Color(ThemeColor.blend(widgetBackground, ThemeColor.ORANGE_LIGHT, 0.25d).toRgb());

    final Color systemBackground = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    // This tint uses the local blendRgb. For a white list background and pure red at 0.20, red is
    // round(255*0.8 + 255*0.2) = 255, and green and blue are round(255*0.8 + 0) = 204, giving
    // (255, 204, 204).
    notFoundBackground = new Color(blendRgb(systemBackground.getRGB(), new RGB(0xff, 0x00, 0x00), 0.20d));

    // On GTK the list selection color is passed through ThemeColor.adjust before use. Other
    // platforms leave the field null.
    if (Platform2.isGtk()) {
      selectedBackground = new Color(ThemeColor.adjust(ThemeColor.fromColor(display.getSystemColor(SWT.COLOR_LIST_SELECTION)), 2.0f, 0.9f).toRgb());
    }
  }

  @Override
  protected void skinShell(@NotNull final Shell control) {
    // Only the three popup skin classes receive a tint. Any other shell is left untouched, so a
    // shell whose class is removed keeps whatever background it already had.
    final Object skinClass = control.getData("org.eclipse.swt.skin.class");

    if ("popup.failure".equals(skinClass)) {
      ThemeHelper.applyBackground(failureBackground, control);
    }
    else if ("popup.success".equals(skinClass)) {
      ThemeHelper.applyBackground(successBackground, control);
    }
    else if ("popup.info".equals(skinClass)) {
      ThemeHelper.applyBackground(infoBackground, control);
    }
  }

  @Override
  protected void skinControl(@NotNull final Control control) {
    // Labels always inherit their parent's colors when they have no skin class, unlike check boxes
    // and radio buttons, which follow inheritColors.
    applyBackground(control, true);
  }

  @Override
  protected void skinCheck(@NotNull final Control control) {
    applyBackground(control, inheritColors);
  }

  @Override
  protected void skinRadio(@NotNull final Control control) {
    applyBackground(control, inheritColors);
  }

  @Override
  protected void skinScale(@NotNull final Control control) {
    // When inheritance is off, scales are left as they are rather than reset.
    if (inheritColors) {
      inheritParentColors(control);
    }
  }

  @Override
  protected void skinComposite(@NotNull final Composite composite) {
    // The final else restores the default background, so a composite whose skin class is cleared
    // returns to its default on the next reskin. The two disabled classes change only the
    // foreground and leave the background as it was.
    final Object skinClass = composite.getData("org.eclipse.swt.skin.class");

    if ("inherit".equals(skinClass)) {
      inheritParentColors(composite);
    }
    else if ("banner".equals(skinClass)) {
      ThemeHelper.applyBackground(bannerBackground, composite);
    }
    else if ("instructions".equals(skinClass)) {
      ThemeHelper.applyBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND), composite);
    }
    else if ("list".equals(skinClass)) {
      ThemeHelper.applyBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND), composite);
    }
    else if ("disabled".equals(skinClass) || "wizard.step.disabled".equals(skinClass)) {
      ThemeHelper.applyForeground(composite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY), composite);
    }
    else {
      ThemeHelper.restoreBackground(composite);
    }
  }

  @Override
  protected void skinStyledText(@NotNull final StyledText styledText) {
    final Object skinClass = styledText.getData("org.eclipse.swt.skin.class");
    if ("disabled".equals(skinClass)) {
      styledText.setBackground(styledText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }
    else if ("inherit".equals(skinClass)) {
      styledText.setForeground(styledText.getParent().getForeground());
      styledText.setBackground(styledText.getParent().getBackground());
    }
    else {
      // A null background returns the widget to its platform default.
      styledText.setBackground(null);
    }
  }

  @Override
  protected void skinTable(@NotNull final Table table) {
    // While disabled is set, the skin class is ignored and every color this method can set is
    // reset to its default.
    if (disabled) {
      table.setBackground(null);
      table.setHeaderBackground(null);
      table.setHeaderForeground(null);
      return;
    }

    final Object skinClass = table.getData("org.eclipse.swt.skin.class");

    if ("filter.searchHidden".equals(skinClass)) {
      table.setBackground(infoBackground);
    }
    else if ("filter.warning".equals(skinClass)) {
      table.setBackground(warningBackground);
    }
    else {
      table.setBackground(null);

      // On GTK the header takes the table's colors after the reset, so the header and body match.
      if (Platform2.isGtk()) {
        table.setHeaderBackground(table.getBackground());
        table.setHeaderForeground(table.getForeground());
      }
    }
  }

  @Override
  protected void skinTree(@NotNull final Tree tree) {
    applyTreeCss(tree);
  }

  @Override
  protected void skinPanel(@NotNull final DockTabFolder control) {
    // Only the "selected" class gets an inactive color. Every other panel has its inactive color
    // cleared to null.
    if ("selected".equals(control.getData("org.eclipse.swt.skin.class"))) {
      control.setInactiveColor(selectedBackground != null
        ? selectedBackground
        : control.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
    }
    else {
      control.setInactiveColor(null);
    }
  }

  @Override
  protected void skinGroup(@NotNull final GroupPanel group) {
    group.setBackground(group.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    group.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
  }

  @Override
  protected void skinText(@NotNull final Control control) {
    final Object skinClass = control.getData("org.eclipse.swt.skin.class");

    if ("speedSearch".equals(skinClass)) {
      control.setBackground(null);
    }
    else if ("speedSearch.notFound".equals(skinClass)) {
      control.setBackground(notFoundBackground);
    }
  }

  @Override
  protected void skinSkinnable(@NotNull final Skinnable control) {
    // Passes the color provider registered for the display that was given to attach.
    control.applyTheme(ThemeHelper.getColorTheme(this.display));
  }

  /**
   * The parameter shadows the field, so each caller chooses inheritance for its own widget kind. A
   * "highlight" control uses the provider's "highlight" color, falling back to warningBackground
   * when none is registered. A control with any other non-null skin class is left unchanged.
   */
  private void applyBackground(final Control control, final boolean inheritColors) {
    final String skinClass = ThemeHelper.getSkinClass(control);
    if ("highlight".equals(skinClass)) {
      control.setBackground((Color)ObjectUtil.firstNonNull(
        ThemeHelper.getColorTheme(control.getDisplay()).getColor(skinClass), warningBackground));
    }
    else if (skinClass == null) {
      if (inheritColors) {
        inheritParentColors(control);
      }
      else {
        control.setBackground(null);
      }
    }
  }

  /**
   * Reads the parent's current colors, so the result reflects whatever the parent shows at the
   * moment this runs.
   */
  private void inheritParentColors(@NotNull final Control control) {
    ThemeHelper.applyForeground(control.getParent().getForeground(), control);
    ThemeHelper.applyBackground(control.getParent().getBackground(), control);
  }

  private RGB blendRgb(RGB v1, RGB v2, double ratio) {
    int r = blendChannel(v1.red, v2.red, ratio);
    int g = blendChannel(v1.green, v2.green, ratio);
    int b = blendChannel(v1.blue, v2.blue, ratio);
    return new RGB(r, g, b);
  }

  /**
   * Interpolates linearly: ratio 0 returns v1 and ratio 1 returns v2. The clamp keeps the result
   * within 0..255 for ratios outside 0..1; for example, v1=100, v2=200, ratio 2 gives 300, which
   * is clamped to 255.
   */
  private int blendChannel(int v1, int v2, double ratio) {
    return MathUtil.clamp(0, (int)Math.round((v1 * (1 - ratio)) + (v2 * ratio)), 255);
  }
}
