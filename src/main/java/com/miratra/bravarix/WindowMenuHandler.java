/*
 * Menu handler for the main window: it saves the session when init runs, does nothing when the
 * window is shown, and adds no menu items.
 */
package com.miratra.bravarix;

import bravarix.ApplicationSettings;
import bravarix.AbstractMenuHandler;
import bravarix.MainWindow;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

class WindowMenuHandler extends AbstractMenuHandler {
  final AppContext owner;
  final ApplicationSettings session;

  WindowMenuHandler(final AppContext owner, final String userEmail, final ApplicationSettings session) {
    super(userEmail);
    this.owner = owner;
    this.session = session;
  }

  @Override
  public void init() {
    // Persists the session each time init runs.
    session.save();
  }

  @Override
  public void onShown(final MainWindow window) {
    // Nothing to do.
  }

  @Override
  public void populateMenu(@NotNull final Menu view, final MainWindow mainWindow) {
  }
}
