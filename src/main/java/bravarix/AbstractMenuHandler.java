package bravarix;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Application-level window callbacks: init runs when the last window has closed, onShown when a
 * window opens.
 */
public abstract class AbstractMenuHandler {

   protected AbstractMenuHandler(String userEmail) {
   }

   public abstract void init();

   public abstract void onShown(MainWindow window);

   public abstract void populateMenu(@NotNull Menu menu, MainWindow mainWindow);
}
