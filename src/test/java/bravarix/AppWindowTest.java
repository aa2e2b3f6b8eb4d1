/*
 * Tests the life cycle of AppWindow-based windows on the UiThread display. A window must reopen at
 * its last bounds, and its Window menu's close item must dispose it. The main view must come back
 * at its saved bounds after its session is saved and a new context is created on the same
 * directory. spin pumps events for about 300 ms so that shows, moves and closes take effect before
 * each check.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppWindowTest {
   @TempDir
   Path dir;

   /**
    * Records "init" and "shown" in the order the callbacks arrive; populateMenu adds no items.
    */
   static final class Handler extends AbstractMenuHandler {
      final List<String> calls = new ArrayList<>();

      Handler() {
         super("user@example.com");
      }

      @Override
      public void init() {
         this.calls.add("init");
      }

      @Override
      public void onShown(MainWindow window) {
         this.calls.add("shown");
      }

      @Override
      public void populateMenu(@NotNull Menu menu, MainWindow mainWindow) {
      }
   }

   static final class Window extends AppWindow {
      Window(MainWindow mainWindow) {
         super(mainWindow, "test");
         // Each Window runs initialize as soon as it is constructed, before the test calls
         // setVisible.
         this.initialize();
      }

      @Override
      protected @NotNull Composite createContents(@NotNull Composite parent) {
         Composite c = new Composite(parent, 0);
         c.setLayout(new FillLayout());
         return c;
      }

      @Override
      protected Control createControl(@NotNull Shell shell) {
         return null;
      }

      @Override
      protected void initShell(@NotNull Shell shell) {
      }
   }

   private static void spin(Display display) {
      // Runs for 300 ms of wall-clock time, each round draining all pending events and then
      // sleeping 10 ms; an interrupt is flagged again and the loop still runs to the deadline.
      long end = System.currentTimeMillis() + 300;
      while (System.currentTimeMillis() < end) {
         while (display.readAndDispatch()) {
         }
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
   }

   @Test
   void windowReopensWhereItWasClosed() {
      Display display = UiThread.getInstance().getDisplay();
      // The icon list is set before any window shell is created.
      Dialogs.setImages(List.of(new Image(display, 16, 16)));
      Handler handler = new Handler();
      MainWindow main = new MainWindow(handler, new Document(), display);
      TrayIconFactory.create(main, java.util.Set.of(), null, null);

      Window first = new Window(main);
      first.setVisible(true);
      spin(display);
      // While the window is open its shell is the main window's shell; once it closes,
      // main.getShell() is null.
      assertSame(first.getShell(), main.getShell());
      first.getShell().setBounds(120, 90, 640, 410);
      spin(display);
      // The bounds are read back after spin because the platform may adjust them; the second
      // window must match this rectangle, not the requested numbers.
      Rectangle moved = first.getShell().getBounds();
      first.closeWindow();
      spin(display);

      assertTrue(first.isDisposed());
      assertNull(main.getShell());
      // By the time the first window has closed, the handler must have seen onShown and then init,
      // once each.
      assertEquals(List.of("shown", "init"), handler.calls);

      Window second = new Window(main);
      second.setVisible(true);
      spin(display);
      Rectangle reopened = second.getShell().getBounds();
      // Each coordinate is compared on its own, so a failure names the one that differs.
      assertEquals(moved.width, reopened.width);
      assertEquals(moved.height, reopened.height);
      assertEquals(moved.x, reopened.x);
      assertEquals(moved.y, reopened.y);

      second.closeWindow();
      spin(display);
      assertTrue(second.isDisposed());
      // getShell still returns the shell after disposal, and that shell must be disposed too.
      assertTrue(second.getShell().isDisposed());
   }

   @Test
   void windowMenuClosesTheWindow() {
      Display display = UiThread.getInstance().getDisplay();
      Dialogs.setImages(List.of(new Image(display, 16, 16)));
      MainWindow main = new MainWindow(new Handler(), new Document(), display);
      TrayIconFactory.create(main, java.util.Set.of(), null, null);
      Window window = new Window(main);
      // Names from the registry that BaseMenu.populateMenu fills are given to the three window
      // actions before the menu bar is built, and the bar looks each id up through actions::get.
      ActionRegistry registry = new ActionRegistry();
      BaseMenu.populateMenu(registry);
      Map<ActionId, Action> actions = new HashMap<>();
      actions.put(ManagedWindow.ICON_CLOSE, window.createCloseAction());
      actions.put(ManagedWindow.ICON_MAXIMIZE, window.createMaximizeAction());
      actions.put(ManagedWindow.ICON_MINIMIZE, window.createMinimizeAction());
      actions.forEach((id, action) -> action.setName(registry.getName(id)));
      Menu bar = new BaseMenu(registry).createMenuBar(window.getShell(), actions::get);
      window.setVisible(true);
      spin(display);

      List<String> windowItems = new ArrayList<>();
      MenuItem close = null;
      for (MenuItem cascade : bar.getItems()) {
         for (MenuItem item : cascade.getMenu().getItems()) {
            // Items are collected only under the "&Window" cascade, while Close is searched for in
            // every cascade by its text prefix.
            if (cascade.getText().equals("&Window")) {
               windowItems.add(item.getText());
            }
            if (item.getText().startsWith("Close")) {
               close = item;
            }
         }
      }
      // The Window menu must have exactly two items, the second starting with "Minimize".
      assertEquals(2, windowItems.size());
      assertTrue(windowItems.get(1).startsWith("Minimize"));

      close.notifyListeners(SWT.Selection, new Event());
      spin(display);
      assertTrue(window.isDisposed());
      assertNull(main.getShell());
   }

   @Test
   void mainWindowOpensWhereItWasAfterARestart() throws Exception {
      Display display = UiThread.getInstance().getDisplay();
      // The view is built over a context in the temporary directory, so the second context below
      // reads the same saved session.
      com.miratra.bravarix.AppContext context = BravaRixFrameTest.createContext(dir, display);
      BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
      view.setVisible(true);
      view.getShell().setBounds(60, 70, 900, 700);
      spin(display);
      Rectangle moved = view.getShell().getBounds();
      view.getShell().close();
      // The session is saved after the shell closes; the new view is built over a fresh context on
      // the same directory, so its bounds can only come from that save.
      context.getSession().save();

      view = new BravaRixView(BravaRixFrameTest.createContext(dir, display), StandardCharsets.UTF_8);
      view.setVisible(true);
      spin(display);
      // Rectangle equality compares x, y, width and height together.
      assertEquals(moved, view.getShell().getBounds());
      view.getShell().dispose();
   }
}
