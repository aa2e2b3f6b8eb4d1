package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's side of its windows: hands each AppWindow its saved placement, knows which
 * windows are open, and closes them all on exit; the program ends with its last window unless a
 * tray icon keeps it.
 */
public final class MainWindow implements RestartHandler, ExitHandler {
   private final AbstractMenuHandler handler;
   private final Document bounds;
   private final Display display;
   private final List<Shell> windows = new ArrayList<>();

   public MainWindow(@NotNull AbstractMenuHandler handler, @NotNull Document bounds, @NotNull Display display) {
      this.handler = handler;
      this.bounds = bounds;
      this.display = display;
   }

   @NotNull
   public Display getDisplay() {
      return this.display;
   }

   @NotNull
   FrameState getFrameState(@NotNull String key) {
      return this.bounds.getFrameState(key);
   }

   /**
    * The most recently opened window's shell, or null while no window is open.
    */
   @Nullable
   public Shell getShell() {
      return this.windows.isEmpty() ? null : this.windows.get(this.windows.size() - 1);
   }

   /**
    * Exits: closes the windows and ends the UI loop.
    */
   public void close() {
      UiThread.assertUiThread();
      for (Shell window : new ArrayList<>(this.windows)) {
         window.close();
      }
      UiThread.runLater(UiThread::shutdown);
   }

   @Override
   public boolean handleRestart(@NotNull Runnable restartTask) {
      exit(restartTask);
      return true;
   }

   @Override
   public void exit(@NotNull Runnable afterExit) {
      UiThread.runLater(() -> {
         close();
         afterExit.run();
      });
   }

   void windowOpened(@NotNull Shell window) {
      this.windows.add(window);
      this.handler.onShown(this);
   }

   void windowClosed(@NotNull Shell window) {
      this.windows.remove(window);
      if (this.windows.isEmpty()) {
         this.handler.init();
         // without a tray icon nothing keeps the program alive
         if (this.display.getSystemTray() == null || this.display.getSystemTray().getItemCount() == 0) {
            UiThread.runLater(UiThread::shutdown);
         }
      }
   }
}
