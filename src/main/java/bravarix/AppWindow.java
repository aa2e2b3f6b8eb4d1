/*
 * Builds a window whose shell stacks an optional control above the contents in a one-column
 * GridLayout with no margins or vertical spacing; subclasses supply the contents, the control and
 * the shell setup. initialize creates the window and restores its bounds from the main window's
 * saved state for the key. A listener reports opening and closing to the main window and forwards
 * deactivation to deactivate.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A top-level application window whose placement is kept under a key in the MainWindow's bounds.
 * The shell holds the control from createControl (e.g. a toolbar) above the contents.
 */
public abstract class AppWindow extends ManagedWindow {
   private static final Point INITIAL_SIZE = new Point(1024, 768);

   private final MainWindow mainWindow;
   private final String key;

   protected AppWindow(@NotNull MainWindow mainWindow, @NotNull String key) {
      super(mainWindow.getDisplay());
      this.mainWindow = mainWindow;
      this.key = key;
      // On close, the subclass's dispose runs before the main window is told about the closing.
      this.addListener(new WindowListener() {
         @Override
         public void onOpened() {
            mainWindow.windowOpened(AppWindow.this.getShell());
         }

         @Override
         public void onClosed() {
            AppWindow.this.dispose();
            mainWindow.windowClosed(AppWindow.this.getShell());
         }

         @Override
         public void onActivated() {
         }

         @Override
         public void onDeactivated() {
            AppWindow.this.deactivate();
         }
      });
   }

   @NotNull
   protected abstract Composite createContents(@NotNull Composite parent);

   protected abstract Control createControl(@NotNull Shell shell);

   protected abstract void initShell(@NotNull Shell shell);

   protected void deactivate() {
   }

   protected void dispose() {
   }

   @NotNull
   public final ActionContext getActionContext() {
      return this.getHost();
   }

   protected final void initialize() {
      this.ensureInitialized();
      // Passes the saved frame state for the key together with a location computed for a window of
      // INITIAL_SIZE, 1024 by 768.
      this.restoreBounds(this.mainWindow.getFrameState(this.key), computeInitialLocation(INITIAL_SIZE, this));
   }

   public final void setVisible(boolean visible) {
      if (visible) {
         // Showing goes through showWindow; hiding only hides the shell.
         this.showWindow(false);
      } else {
         this.shell.setVisible(false);
      }
   }

   @Override
   protected final void setupShell(@NotNull Shell shell) {
      // The contents are created first, so the control is moved above them afterwards to become
      // the first child in the grid, which places it on top.
      GridLayout layout = new GridLayout();
      layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
      shell.setLayout(layout);
      Composite contents = this.createContents(shell);
      contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      // initShell runs after the contents exist but before the control is created.
      this.initShell(shell);
      Control control = this.createControl(shell);
      if (control != null) {
         // The control fills the width at its preferred height, and the contents take all the
         // remaining space.
         control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
         control.moveAbove(contents);
      }
   }
}
