/*
 * Forwards SWT skin events to the active theme and swaps themes. The outgoing theme is disabled
 * and detached, the new theme is attached to the display, and then every shell is reskinned so
 * that each widget passes through the new theme's hooks.
 */
package com.miratra.app.gui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SkinManager {

  private final Display display;
  private SkinTheme activeTheme;

  public SkinManager(@NotNull final Display display) {
    this.display = display;

    // forward skin events to the active theme
    display.addListener(SWT.Skin, event -> {
      // Skin events that arrive while no theme is set are ignored.
      if (event.type == SWT.Skin && activeTheme != null) {
        activeTheme.skin((Widget)event.widget);
      }
    });
  }

  public void setTheme(@Nullable final SkinTheme theme) {
    if (theme == activeTheme) {
      return;
    }
    if (activeTheme != null) {
      activeTheme.disable();
      activeTheme.detach();
    }

    activeTheme = theme;

    if (theme != null) {
      theme.attach(display);
    }

    reskinShells();
  }

  private void reskinShells() {
    final Shell[] shells = display.getShells();
    for (final Shell shell : shells) {
      shell.reskin(SWT.ALL);
    }
  }
}
