/*
 * Wraps an SWT shell as an application window that stores its placement in a FrameState, restores
 * it, and keeps the window menu actions in step with the shell. One listener added in the
 * constructor routes shell events to handleEvent, which saves state on move and deactivate, fires
 * WindowListener callbacks, vetoes close in favour of onCloseRequested, and cleans up on dispose.
 * Subclasses call ensureInitialized so setupShell runs once, may call restoreBounds with a
 * FrameState, and then call showWindow. A static registry maps each FrameState to the windows
 * sharing it, so a window reusing a state already in use is moved to a spot not covered by the
 * others.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ManagedWindow implements ArchiveInfo {
   /**
    * Read by showWindow; when true, every newly shown window is forced active even without the
    * force argument.
    */
   private static final BooleanProperty forceActiveOption = new ForceActiveOption();
   private static final Logger log = LoggerFactory.getLogger("q.frame");
   /**
    * Maps each FrameState to an identity set of the windows currently using it. It is shared by
    * all windows and changed only through registerFrame and unregisterFrame, which drop a key once
    * its set is empty.
    */
   private static final Map frameRegistry = new HashMap();
   public static final ActionId ICON_CLOSE = ActionId.of("file-close");
   public static final ActionId ICON_FULLSCREEN = ActionId.of("window-fullScreen");
   public static final ActionId ICON_MAXIMIZE = ActionId.of("window-maximize");
   public static final ActionId ICON_MINIMIZE = ActionId.of("window-minimize");
   static final String MAXIMIZE_LABEL;
   public static final Descriptor ACCEL_PRIMARY;
   public static final Descriptor ACCEL_CLOSE_KEY;
   public static final boolean HAS_FULLSCREEN_SUPPORT;
   /**
    * WindowListener instances, notified from handleEvent in the order they were added.
    */
   private final Collection listeners = new ArrayList<>();
   final Shell shell;
   private final ActionContext host;
   /**
    * Kept so that resize handling can re-sync these toggles; each stays null until its create
    * method is called.
    */
   private ToggleAction3 fullScreenToggle;
   private ToggleAction3 maximizeToggle;
   private ToggleAction3 minimizeToggle;
   private String title;
   private boolean initialized;
   private boolean opened;
   private boolean disposed;
   /**
    * The FrameState this window is registered under; set by applyBounds and cleared on dispose.
    */
   private FrameState currentState;
   /**
    * Set true when applyBounds applies a normal state; showWindow reads it right after opening the
    * shell and then clears it.
    */
   private boolean normalState;
   /**
    * Non-null while a deferred toggle sync is queued, so a burst of resize events schedules only
    * one task.
    */
   private Runnable pendingSave;

   public static void addCloseItem(@NotNull ActionStructure builder, @NotNull ActionBuilderFactory factory, @NotNull ActionNameProvider nameProvider) {
      builder.addAction(ICON_CLOSE, nameProvider, factory);
   }

   public static void registerActions(@NotNull ActionRegistry registry) {
      addCloseAccelerator(registry);
      addWindowMenuAccelerators(registry);
      addFullScreenAccelerator(registry);
   }

   public static void addCloseAccelerator(@NotNull ActionRegistry registry) {
      registry.register(ICON_CLOSE, Messages.closeLabel()).setDefaults(ACCEL_PRIMARY, ACCEL_CLOSE_KEY);
   }

   /**
    * On Mac, full screen gets its own group between separators; other platforms put it in
    * addMinimizeMaximizeItems instead. Both paths require HAS_FULLSCREEN_SUPPORT.
    */
   public static void addFullScreenItem(@NotNull ActionStructure builder, @NotNull ActionBuilderFactory factory, ActionNameProvider nameProvider) {
      if (Platform2.isMac() && HAS_FULLSCREEN_SUPPORT) {
         builder.addSeparator();
         builder.addAction(ICON_FULLSCREEN, nameProvider, factory);
         builder.addSeparator();
      }

   }

   public static void addFullScreenAccelerator(@NotNull ActionRegistry registry) {
      if (Platform2.isMac() && HAS_FULLSCREEN_SUPPORT) {
         registry.register(ICON_FULLSCREEN, "Enter Full Screen").setDefault(SWT.COMMAND | SWT.CTRL, 70);
      }

   }

   public static void addMinimizeMaximizeItems(@NotNull ActionStructure builder, @NotNull ActionBuilderFactory factory, @NotNull ActionNameProvider nameProvider) {
      builder.addSeparator();
      builder.addAction(ICON_MAXIMIZE, nameProvider, factory);
      builder.addAction(ICON_MINIMIZE, nameProvider, factory);
      if (!Platform2.isMac() && HAS_FULLSCREEN_SUPPORT) {
         builder.addAction(ICON_FULLSCREEN, nameProvider, factory);
      }

      builder.addSeparator();
   }

   /**
    * Only Mac binds an accelerator to minimize; elsewhere full screen gets its accelerators when
    * supported. MAXIMIZE_LABEL is the label the static block picked for the platform.
    */
   public static void addWindowMenuAccelerators(@NotNull ActionRegistry registry) {
      registry.register(ICON_MAXIMIZE, MAXIMIZE_LABEL);
      if (Platform2.isMac()) {
         registry.register(ICON_MINIMIZE, "Minimize").setDefault(SWT.COMMAND, 77);
      } else {
         registry.register(ICON_MINIMIZE, "Minimize");
         if (HAS_FULLSCREEN_SUPPORT) {
            registry.register(ICON_FULLSCREEN, "Full Screen").setDefaults(0, SWT.F11, SWT.COMMAND | SWT.CTRL, 70);
         }
      }

   }

   /**
    * Places within the primary monitor's bounds, or within the display client area when there is
    * no primary monitor. The parent is passed as the window to exclude, so only other registered
    * frames count as obstacles, and the result keeps initialSize unchanged.
    */
   protected static Rectangle computeInitialLocation(@NotNull Point initialSize, @NotNull ManagedWindow parent) {
      Display display = parent.shell.getDisplay();
      Monitor monitor = display.getPrimaryMonitor();
      Rectangle clientArea;
      if (monitor != null) {
         clientArea = ScaleUtil.getUsableBounds(monitor);
      } else {
         clientArea = display.getClientArea();
      }

      Point location = findNonOverlappingLocation(parent, initialSize, clientArea);
      return new Rectangle(location.x, location.y, initialSize.x, initialSize.y);
   }

   protected abstract void setupShell(@NotNull Shell shell);

   /**
    * Must run on the UI thread. All seven event types share one listener, so handleEvent sees them
    * in shell order; the action context is created last, once the shell exists.
    */
   protected ManagedWindow(@NotNull Display display) {
      UiThread.assertUiThread();
      // SWT.SHELL_TRIM
      this.shell = new Shell(display, SWT.SHELL_TRIM);
      Listener windowListener = this::handleEvent;
      this.shell.addListener(SWT.Activate, windowListener);
      this.shell.addListener(SWT.Close, windowListener);
      this.shell.addListener(SWT.Deactivate, windowListener);
      this.shell.addListener(SWT.Dispose, windowListener);
      this.shell.addListener(SWT.Move, windowListener);
      this.shell.addListener(SWT.Resize, windowListener);
      this.shell.addListener(SWT.Show, windowListener);
      this.setIconImages(Dialogs.getImages());
      this.host = UiThread.getContextFactory().bindShell(this.shell);
   }

   @Override
   public String toString() {
      return this.title + " (" + this.getClass().getName() + DebugFlags.describeSuffix(this.shell) + ")";
   }

   @Override
   public final boolean isDisposed() {
      return this.disposed;
   }

   public final Shell getShell() {
      return this.shell;
   }

   @NotNull
   public final ActionContext getHost() {
      return this.host;
   }

   protected Point getShellLocation() {
      return this.shell.getLocation();
   }

   /**
    * Requires at least one image, and does nothing on Mac or when called off the UI thread.
    */
   private void setIconImages(@NotNull Image... images) {
      Assertions.require(images.length > 0);
      if (!Platform2.isMac()) {
         if (UiThread.isUiThread()) {
            this.shell.setImages(images);
         }

      }
   }

   /**
    * Off the UI thread it returns a fixed message instead of touching the shell. After disposal it
    * reports the cached title, because the shell text can no longer be read.
    */
   public final String getTitleText() {
      if (!UiThread.isUiThread()) {
         return "must not be accessed from non-SWT thread";
      } else {
         return this.shell.isDisposed() ? "*** disposed *** (" + this.title + ")" : this.shell.getText();
      }
   }

   public final boolean isMinimized() {
      return this.shell.getMinimized();
   }

   public final void setMinimized(boolean minimized) {
      this.shell.setMinimized(minimized);
   }

   public void restoreAndActivate() {
      this.setMinimized(false);
      this.activate();
   }

   /**
    * The window must not be disposed or visible yet. On Linux, a shell that restoreBounds gave a
    * normal state and that came up maximized is un-maximized; normalState is then cleared, so a
    * later show leaves a maximized shell as it is.
    */
   public final void showWindow(boolean force) {
      Assertions.require(!this.disposed);
      Assertions.require(!this.shell.isVisible());
      UiThread.getContextFactory().runCallbacks();
      this.shell.open();
      if (Platform2.isLinux() && this.normalState && this.shell.getMaximized()) {
         this.shell.setMaximized(false);
      }
      this.normalState = false;

      if (force || forceActiveOption.getValue()) {
         log.info("Forcing shell '" + this.title + "' to become active");
         this.shell.forceActive();
      }

   }

   public final Action createCloseAction() {
      return new CloseAction(this);
   }

   /**
    * Each create method stores its toggle for the resize sync in handleEvent; calling it again
    * replaces the stored toggle.
    */
   public final Action createFullScreenAction() {
      this.fullScreenToggle = new FullScreenAction(this);
      this.fullScreenToggle.setSelectable(true);
      this.fullScreenToggle.syncState();
      return this.fullScreenToggle;
   }

   public final Action createMaximizeAction() {
      this.maximizeToggle = new MaximizeAction(this);
      this.maximizeToggle.syncState();
      return this.maximizeToggle;
   }

   public final Action createMinimizeAction() {
      this.minimizeToggle = new MinimizeAction(this);
      return this.minimizeToggle;
   }

   /**
    * Runs setupShell and then onShellReady at most once. The flag is set afterwards, so if either
    * call throws, a later call runs both again.
    */
   public final void ensureInitialized() {
      if (!this.initialized) {
         this.setupShell(this.shell);
         this.onShellReady(this.shell);
         this.initialized = true;
      }
   }

   protected void restoreBounds(@NotNull FrameState bounds, @NotNull Rectangle initialBounds) {
      this.applyBounds(bounds, initialBounds, false);
   }

   /**
    * Unregisters the previous state first, so a second restore does not leave the window counted
    * under two states. If the state holds no bounds for this shell, initialBounds are used and
    * written back to it. When another window already uses the same state, the position is replaced
    * by a non-overlapping one on the display at the saved top-left. For example, if two windows
    * restore from one state saved at 100,100, the first keeps that spot and the second is moved
    * aside.
    */
   private void applyBounds(@NotNull FrameState bounds, @NotNull Rectangle initialBounds, boolean force) {
      if (this.currentState != null) {
         unregisterFrame(this.currentState);
      }

      this.currentState = bounds;
      boolean first = registerFrame(bounds);
      Rectangle effectiveBounds = bounds.boundsFor(this.shell);
      if (force || effectiveBounds == null) {
         effectiveBounds = initialBounds;
         bounds.saveBounds(initialBounds, ScaleUtil.getFrameBorder(this.shell));
      }

      effectiveBounds = ScaleUtil.fitToDisplay(effectiveBounds, this.shell.getDisplay());
      if (!first && !force) {
         Rectangle clientBounds = ScaleUtil.getMonitorBounds(new Point(effectiveBounds.x, effectiveBounds.y), this.shell.getDisplay());
         Point location = findNonOverlappingLocation(this, new Point(effectiveBounds.width, effectiveBounds.height), clientBounds);
         effectiveBounds.x = location.x;
         effectiveBounds.y = location.y;
      }

      WindowState state = force ? WindowState.normal : bounds.getState();
      this.applyShellBounds(effectiveBounds, state);
      if (state == WindowState.normal) {
         this.normalState = true;
      }

   }

   public final void closeWindow() {
      this.shell.close();
   }

   /**
    * Saves state while the shell can still be queried, then disposes it, which triggers the
    * dispose branch of handleEvent.
    */
   public final void disposeWindow() {
      this.saveState();
      this.shell.dispose();
   }

   public final void addListener(@NotNull WindowListener headlessListener) {
      UiThread.assertUiThread();
      this.listeners.add(headlessListener);
   }

   /**
    * Activates the innermost modal child if there is one; otherwise un-minimizes and activates
    * this shell. Linux always forces activation; elsewhere setActive is skipped when the shell is
    * already the active one.
    */
   public void activate() {
      Shell shell = this.findDialogChild(this.shell);
      if (shell == null) {
         shell = this.shell;
         if (this.shell.getMinimized()) {
            this.shell.setMinimized(false);
         }
      }

      if (Platform2.isLinux()) {
         shell.forceActive();
      } else {
         if (shell.getDisplay().getActiveShell() == shell) {
            return;
         }

         shell.setActive();
      }

   }

   /**
    * Clamps each dimension to the primary monitor, or to the client area when there is none, and
    * changes the given point in place: 2000x900 on a 1920x1080 monitor becomes 1920x900.
    */
   protected final void setMinimumSizeClamped(@NotNull Point size) {
      Display display = this.shell.getDisplay();
      Monitor primary = display.getPrimaryMonitor();
      Rectangle bounds = primary != null ? ScaleUtil.getUsableBounds(primary) : display.getClientArea();
      size.x = Math.min(size.x, bounds.width);
      size.y = Math.min(size.y, bounds.height);
      this.shell.setMinimumSize(size);
   }

   public void setTitle(String title) {
      this.title = title;
      this.shell.setText(title);
   }

   protected void onShellReady(@NotNull Shell shell) {
   }

   protected void onOpened() {
   }

   /**
    * By default a close request disposes the window; overrides decide whether and when to close.
    */
   protected void onCloseRequested() {
      this.disposeWindow();
   }

   protected void onClosed() {
   }

   protected void saveState() {
      if (this.currentState != null) {
         this.saveBoundsTo(this.currentState);
      }

   }

   /**
    * Does nothing while the shell is hidden. Full screen and maximized record the mode and pass
    * bounds handling to saveBoundsInfo; normal records the mode and the current shell bounds.
    */
   protected final void saveBoundsTo(FrameState state) {
      if (this.shell.isVisible()) {
         int frameBorder = ScaleUtil.getFrameBorder(this.shell);
         if (this.shell.getFullScreen()) {
            state.setState(WindowState.fullscreen);
            this.saveBoundsInfo(state, frameBorder);
         } else if (this.shell.getMaximized()) {
            state.setState(WindowState.maximized);
            this.saveBoundsInfo(state, frameBorder);
         } else {
            state.setState(WindowState.normal);
            Rectangle bounds = this.shell.getBounds();
            log.debug("saving bounds " + bounds + " for " + DebugFlags.describe(this));
            state.saveBounds(bounds, frameBorder);
         }

      }
   }

   /**
    * Compares the shell's fitted bounds with the display rectangle at the center of the
    * previously saved bounds, and saves only when they differ. For example, saved bounds of
    * 100,100 800x600 have their center at 500,400. If the maximized shell exactly fills the
    * rectangle returned for that point, nothing is written and the 800x600 bounds are kept.
    */
   private void saveBoundsInfo(FrameState state, int frameBorder) {
      Rectangle bounds = ScaleUtil.fitToDisplay(this.shell.getBounds(), this.shell.getDisplay());
      Point statePos = state.getPosition();
      Point stateSize = state.getSize();
      Rectangle displayBounds = ScaleUtil.getMonitorBounds(new Point(statePos.x + stateSize.x / 2, statePos.y + stateSize.y / 2), this.shell.getDisplay());
      if (!displayBounds.equals(bounds)) {
         state.saveBounds(bounds, frameBorder);
      }

   }

   /**
    * Bounds are set first and the mode is applied on top of them. Full screen maximizes right away
    * and switches to full screen in a later UI task, which is skipped if the shell has child
    * shells by then.
    */
   private void applyShellBounds(Rectangle bounds, WindowState state) {
      log.debug("setting bounds " + bounds + " for " + DebugFlags.describe(this));
      this.shell.setBounds(bounds);
      if (state == WindowState.fullscreen && HAS_FULLSCREEN_SUPPORT) {
         log.debug("full-screen " + DebugFlags.describe(this));
         this.shell.setMaximized(true);
         UiThread.runLater(() -> {
            if (this.shell.getShells().length <= 0) {
               this.shell.setFullScreen(true);
            }
         }, this.shell);
      } else if (state == WindowState.maximized) {
         log.debug("maximizing " + DebugFlags.describe(this));
         this.shell.setMaximized(true);
      }

   }

   @Nullable
   private Shell findDialogChild(@NotNull Shell shell) {
      Shell[] shells = shell.getShells();

      for(Shell s : shells) {
         if (!s.isDisposed()) {
            Shell found = this.findDialogChild(s);
            if (found != null) {
               return found;
            }
         }
      }

      // primary or application modal shell
      if ((shell.getStyle() & (SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL)) > 0) {
         return shell;
      } else {
         return null;
      }
   }

   private void handleEvent(Event e) {
      // 11 resize, 10 move, 22 show, 21 close, 12 dispose, 26 activate, 27 deactivate
      if (e.type == SWT.Resize) {
         // Resize events are coalesced: while a sync task is queued, further resizes return early,
         // and the task clears pendingSave when it runs.
         if (this.pendingSave != null) {
            return;
         }

         Runnable task = () -> {
            if (this.fullScreenToggle != null) {
               this.fullScreenToggle.syncState();
            }

            if (this.maximizeToggle != null) {
               this.maximizeToggle.syncState();
            }

            if (this.minimizeToggle != null) {
               this.minimizeToggle.syncState();
            }

            this.pendingSave = null;
         };
         this.pendingSave = task;
         UiThread.runLater(task, this.shell);
      } else if (e.type == SWT.Move) {
         // Moves are saved immediately, whereas resizes only re-sync the toggles.
         this.saveState();
      } else if (e.type == SWT.Show) {
         log.info("opening " + DebugFlags.describe(this));
         this.onOpened();
         this.opened = true;

         for(WindowListener listener : (Collection<WindowListener>) this.listeners) {
            listener.onOpened();
         }
      } else if (e.type == SWT.Close) {
         // A close before the show event goes ahead untouched. After opening, the close is vetoed
         // and handed to onCloseRequested.
         if (!this.opened) {
            return;
         }

         this.saveState();
         e.doit = false;
         this.onCloseRequested();
      } else if (e.type == SWT.Dispose) {
         // Marks the window disposed before saving and running callbacks. Failures during cleanup
         // or in listeners are logged rather than thrown out of the dispose event.
         this.opened = false;
         this.disposed = true;
         this.saveState();

         try {
            DockIconListener.unregister(this.shell);
            log.info("closed " + DebugFlags.describe(this));
            if (this.currentState != null) {
               unregisterFrame(this.currentState);
               this.currentState = null;
            }

            this.onClosed();

            for(WindowListener listener : (Collection<WindowListener>) this.listeners) {
               listener.onClosed();
            }
         } catch (Exception ex) {
            log.error("failed to dispose " + DebugFlags.describe(this), ex);
         }
      } else if (e.type == SWT.Activate) {
         log.debug("activated " + DebugFlags.describe(this));
         DockIconListener.bringToFront(this.shell);

         for(WindowListener listener : (Collection<WindowListener>) this.listeners) {
            listener.onActivated();
         }
      } else if (e.type == SWT.Deactivate) {
         // Deactivation saves state, so placement is stored whenever focus leaves the window.
         this.saveState();

         for(WindowListener listener : (Collection<WindowListener>) this.listeners) {
            listener.onDeactivated();
         }
      }

   }

   /**
    * Returns true when this window is the only one under the given state; the identity set counts
    * each window object once.
    */
   private boolean registerFrame(@NotNull FrameState cache) {
      Set set = (Set)frameRegistry.get(cache);
      if (set == null) {
         set = Collections.newSetFromMap(new IdentityHashMap());
         frameRegistry.put(cache, set);
      }

      set.add(this);
      return set.size() == 1;
   }

   /**
    * Asserts that the window was registered. Removing empty sets keeps the registry's keys limited
    * to states in use.
    */
   private void unregisterFrame(@NotNull FrameState cache) {
      Set set = (Set)Assertions.requireNonNull((Set)frameRegistry.get(cache));
      Assertions.require(set.remove(this));
      if (set.isEmpty()) {
         frameRegistry.remove(cache);
      }

   }

   /**
    * Collects the bounds of every other registered, non-maximized frame as obstacles for
    * PlacementFinder within the given bounds. Disposed frames still in the registry are logged and
    * skipped.
    */
   private static Point findNonOverlappingLocation(ManagedWindow window, Point targetSize, Rectangle bounds) {
      PlacementFinder finder = new PlacementFinder(bounds);

      for(FrameState key : (Set<FrameState>) frameRegistry.keySet()) {
         Set set = (Set)frameRegistry.get(key);

         for(ManagedWindow frame : (Set<ManagedWindow>) set) {
            if (frame != window) {
               if (frame.shell.isDisposed()) {
                  log.error("frame already disposed " + DebugFlags.describe(frame));
               } else if (!frame.shell.getMaximized()) {
                  finder.addObstacle(frame.shell.getBounds());
               }
            }
         }
      }

      return finder.findPlacement(targetSize);
   }

   static {
      // Full-screen support is on for Windows and Mac, and on Linux unless the reported window
      // manager is the one excluded by name.
      MAXIMIZE_LABEL = Platform2.isMac() ? "Zoom" : "Maximize";
      ACCEL_PRIMARY = Descriptor.of(SWT.CTRL, SWT.F4);
      ACCEL_CLOSE_KEY = Descriptor.of(SWT.COMMAND, 87);
      boolean fs = Platform2.isWindows() || Platform2.isMac();
      if (Platform2.isLinux() && !"i3".equals(Platform2.getWindowManager())) {
         fs = true;
      }

      HAS_FULLSCREEN_SUPPORT = fs;
   }
}
