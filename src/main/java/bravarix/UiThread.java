package bravarix;

import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The one SWT display and the thread that owns it: thread checks, work handed to that thread, and
 * the display's fonts and images.
 */
public final class UiThread {
    @Nullable
    private static volatile UiThread instance;

    private final Display display;
    @Nullable
    private UiResources resources;
    @Nullable
    private ShellTracker shellTracker;
    @Nullable
    private MainWindow mainWindow;
    private boolean disposing;

    private UiThread(@NotNull Display display) {
        this.display = display;
        if (display.getThread() == Thread.currentThread()) {
            // a shutdown still queued when the display is disposed must not dispose it again
            display.addListener(SWT.Dispose, event -> this.disposing = true);
        }
    }

    @NotNull
    public static Display createDisplay(@NotNull String appName) {
        Display.setAppName(appName);
        final Display display = new Display();
        instance = new UiThread(display);
        return display;
    }

    @NotNull
    public static synchronized UiThread getInstance() {
        UiThread result = instance;
        if (result == null || result.display.isDisposed()) {
            result = new UiThread(Display.getDefault());
            instance = result;
        }
        return result;
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    public static boolean isRunning() {
        final UiThread current = instance;
        return current != null && !current.display.isDisposed();
    }

    public static boolean isUiThread() {
        return isUiThread(Thread.currentThread());
    }

    public static boolean isUiThread(@NotNull Thread thread) {
        final UiThread current = instance;
        if (current == null || current.display.isDisposed()) {
            return Display.findDisplay(thread) != null;
        }
        return current.display.getThread() == thread;
    }

    public static void assertUiThread() {
        Assertions.assertTrue(isUiThread(), "must be called in the UI thread");
    }

    public static void checkNotUiThread() {
        Assertions.assertTrue(!isUiThread(), "must not be called in the UI thread");
    }

    /**
     * Queues the runnable for the UI thread; it is dropped if the display is gone by then.
     */
    public static void runLater(@NotNull Runnable runnable) {
        runLater(runnable, null);
    }

    /**
     * Like {@link #runLater(Runnable)}, but the runnable is also dropped when the owner (a widget, or
     * a supplier that tells whether its owner is disposed) is disposed by then.
     */
    public static void runLater(@NotNull Runnable runnable, @Nullable Object owner) {
        if (!isRunning()) {
            return;
        }
        try {
            getInstance().display.asyncExec(() -> {
                if (!isDisposed(owner)) {
                    runnable.run();
                }
            });
        } catch (org.eclipse.swt.SWTException ignored) {
            // the display was disposed meanwhile
        }
    }

    public static void runLater(@NotNull Runnable runnable, @NotNull BooleanSupplier disposed) {
        runLater(runnable, (Object) disposed);
    }

    public static void runSync(@NotNull Runnable runnable) {
        runSync(runnable, null);
    }

    public static void runSync(@NotNull Runnable runnable, @Nullable Object owner) {
        if (isUiThread()) {
            if (!isDisposed(owner)) {
                runnable.run();
            }
            return;
        }
        getInstance().display.syncExec(() -> {
            if (!isDisposed(owner)) {
                runnable.run();
            }
        });
    }

    /**
     * Computes a value in the UI thread and hands it to the calling thread.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(@NotNull Callable<T> callable) {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        runSync(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] != null) {
            throw new ActionException(failure[0]);
        }
        return (T) result[0];
    }

    public static void timerExec(int delayMillis, @NotNull Runnable runnable) {
        if (isUiThread()) {
            getInstance().display.timerExec(delayMillis, runnable);
        } else {
            runLater(() -> getInstance().display.timerExec(delayMillis, runnable));
        }
    }

    /**
     * Dispatches the events until the display is disposed.
     */
    public static void runLoop() {
        final Display display = getInstance().display;
        while (!display.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (RuntimeException | LinkageError e) {
                LoggerFactory.getLogger("ui").error(e.getMessage(), e);
            }
        }
    }

    /**
     * Runs the pending events and queued runnables of the UI thread.
     */
    public static void processEvents() {
        final Display display = getInstance().display;
        while (!display.isDisposed() && display.readAndDispatch()) {
            // keep dispatching
        }
    }

    public static void shutdown() {
        final UiThread current = instance;
        if (current == null || current.display.isDisposed() || current.disposing) {
            return;
        }
        if (isUiThread()) {
            if (current.resources != null) {
                current.resources.disposeAll();
                current.resources = null;
            }
            current.display.dispose();
        } else {
            current.display.asyncExec(UiThread::shutdown);
            current.display.wake();
        }
    }

    /**
     * The fonts and images of the display.
     */
    @NotNull
    public static UiResources getFonts() {
        assertUiThread();
        final UiThread current = getInstance();
        if (current.resources == null) {
            current.resources = new UiResources(current.display);
        }
        return current.resources;
    }

    /**
     * The GTK version that SWT runs on, e.g. "3.24.41"; "0" elsewhere.
     */
    @NotNull
    public static String gtkVersion() {
        getInstance();
        return System.getProperty("org.eclipse.swt.internal.gtk.version", "0");
    }

    /**
     * Tells which shells dialogs and actions belong to; made in the UI thread, served to any thread.
     */
    @NotNull
    public static ShellTracker getContextFactory() {
        final UiThread current = getInstance();
        if (current.shellTracker == null) {
            runSync(() -> {
                if (current.shellTracker == null) {
                    current.shellTracker = new ShellTracker();
                }
            });
        }
        return current.shellTracker;
    }

    /**
     * The context of actions that belong to no window: their dialogs go to the active shell.
     */
    @NotNull
    public static ActionContext getActionContext() {
        return getContextFactory().getDefaultSource();
    }

    /**
     * Calls the listener with the previous and the new active shell (null for none) whenever the
     * active shell changes.
     */
    public static void addActiveShellListener(@NotNull BiConsumer<Shell, Shell> listener) {
        final Display display = getInstance().display;
        final Shell[] active = {display.getActiveShell()};
        final org.eclipse.swt.widgets.Listener filter = event -> runLater(() -> {
            final Shell now = display.getActiveShell();
            if (now != active[0]) {
                final Shell old = active[0];
                active[0] = now;
                listener.accept(old, now);
            }
        });
        display.addFilter(SWT.Activate, filter);
        display.addFilter(SWT.Deactivate, filter);
    }

    @Nullable
    public static MainWindow getMainWindow() {
        return getInstance().mainWindow;
    }

    public static void setMainWindow(@Nullable MainWindow window) {
        getInstance().mainWindow = window;
    }

    @NotNull
    public static Cursor getCursor(int cursorId) {
        return getInstance().display.getSystemCursor(cursorId);
    }

    @Nullable
    public static TaskBar getTaskBar() {
        return getInstance().display.getSystemTaskBar();
    }

    /**
     * The name of the GTK theme, if SWT runs on GTK.
     */
    @Nullable
    public static String getThemeName() {
        getInstance();
        final String name = System.getProperty("org.eclipse.swt.internal.gtk.theme");
        return name != null ? name : System.getenv("GTK_THEME");
    }

    public static void beep() {
        getInstance().display.beep();
    }

    public static String getSwtVersion() {
        return SWT.getPlatform() + "-" + SWT.getVersion();
    }

    private static boolean isDisposed(@Nullable Object owner) {
        if (owner instanceof Widget) {
            return ((Widget) owner).isDisposed();
        }
        if (owner instanceof BooleanSupplier) {
            return ((BooleanSupplier) owner).getAsBoolean();
        }
        return false;
    }
}
