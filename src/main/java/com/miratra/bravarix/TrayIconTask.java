/*
 * Sets the application name and hooks the platform's system menu: Preferences runs the settings
 * page and Quit closes the main window. When the display has no system menu, only the name is set.
 * Listeners are added to those two items only, and every other item is left alone.
 */
package com.miratra.bravarix;

import bravarix.ActionContext;
import bravarix.MainWindow;
import bravarix.SettingsPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Joins the macOS application menu to the program: Preferences opens the settings, Quit closes
 * the main window.
 */
final class TrayIconTask {
  private final SettingsPage settingsPage;

  TrayIconTask(@NotNull BravaRixStarter starter, @NotNull AppContext appContext, @NotNull ActionContext actionContext, @NotNull SettingsPage settingsPage) {
    this.settingsPage = settingsPage;
  }

  void install(@NotNull String appName, @NotNull MainWindow mainWindow, @NotNull Display display) {
    Display.setAppName(appName);
    final Menu systemMenu = display.getSystemMenu();
    if (systemMenu == null) {
      return;
    }
    for (MenuItem item : systemMenu.getItems()) {
      if (item.getID() == SWT.ID_PREFERENCES) {
        item.addListener(SWT.Selection, event -> settingsPage.run());
      } else if (item.getID() == SWT.ID_QUIT) {
        item.addListener(SWT.Selection, event -> {
          // Setting doit to false cancels the platform's own quit, which leaves the exit to
          // mainWindow.close().
          event.doit = false;
          mainWindow.close();
        });
      }
    }
  }
}
