/*
 * Holds named SWT colors for one display and registers itself as that display's color theme in the
 * constructor, so ThemeHelper.getColorTheme, as used by DefaultSkinTheme, resolves names here.
 * putColor and putSystemColor each add one name and first check that the name is not already
 * present. registerDefaults fills in selection background and foreground entries for both values
 * of the flag passed to the ScaleUtil key methods.
 */
package com.miratra.app.gui.theme;

import bravarix.Assertions;
import bravarix.Platform2;
import bravarix.ScaleUtil;
import bravarix.ThemeColor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeColors implements ColorProvider {

  /**
   * For example, ("selection", "dark") becomes "selection#dark".
   */
  @NotNull
  public static String qualifiedKey(@NotNull final String baseKey, @NotNull final String qualifier) {
    return baseKey + '#' + qualifier;
  }

  private final Map colors;
  private final Display display;

  public ThemeColors(@NotNull final Display display) {
    colors = new HashMap();

    this.display = display;
    ThemeHelper.setColorTheme(display, this);
  }

  @Nullable
  @Override
  public Color getColor(final String name) {
    return (Color)colors.get(name);
  }

  @Nullable
  @Override
  public Color getColor(final String baseKey, @Nullable final String qualifier, @Nullable final Color fallback) {
    // A qualified entry wins when it exists. Otherwise the plain base key is looked up, and null
    // is returned if neither name is present.
    if (qualifier != null) {
      final Color color = (Color)colors.get(qualifiedKey(baseKey, qualifier));
      if (color != null) {
        return color;
      }
    }
    return (Color)colors.get(baseKey);
  }

  public void putSystemColor(@NotNull final String name, final int constant) {
    // The name must not already be registered; Assertions.check tests this before the color is
    // stored.
    Assertions.check(!this.colors.containsKey(name));
    colors.put(name, this.display.getSystemColor(constant));
  }

  public void putColor(@NotNull final String name, @NotNull final ThemeColor color) {
    Assertions.check(!this.colors.containsKey(name));
    // Converted to an SWT Color once, at registration.
    final Color swtColor = color.toColor();
    colors.put(name, swtColor);
  }

  /**
   * Each name is added only once here, so a second call on the same instance would repeat the
   * names and fail the duplicate checks in putColor and putSystemColor.
   */
  public void registerDefaults() {
    if (Platform2.isMac()) {
      putColor(ScaleUtil.selectionBackgroundKey(true), ScaleUtil.selectionColor(this.display, true));
      putColor(ScaleUtil.selectionBackgroundKey(false), ScaleUtil.selectionColor(this.display, false));
      putSystemColor(ScaleUtil.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
      putSystemColor(ScaleUtil.selectionForegroundKey(false), SWT.COLOR_LIST_FOREGROUND);
    }
    else if (Platform2.isGtk()) {
      putColor(ScaleUtil.selectionBackgroundKey(true), ScaleUtil.selectionColor(this.display, true));
      putColor(ScaleUtil.selectionBackgroundKey(false), ScaleUtil.selectionColor(this.display, false));
      putSystemColor(ScaleUtil.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
      putSystemColor(ScaleUtil.selectionForegroundKey(false), SWT.COLOR_LIST_FOREGROUND);
    }
    else {
      putColor(ScaleUtil.selectionBackgroundKey(true), ScaleUtil.selectionColor(this.display, true));
      putColor(ScaleUtil.selectionBackgroundKey(false), ScaleUtil.selectionColor(this.display, false));
      putSystemColor(ScaleUtil.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
      putSystemColor(ScaleUtil.selectionForegroundKey(false), SWT.COLOR_LIST_FOREGROUND);
    }
  }
}
