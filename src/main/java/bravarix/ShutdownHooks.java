/*
 * install adds at most one JVM hook thread, however often it is called. runAll empties the list
 * under the class lock and runs the snapshot. A hook that fails with a RuntimeException is
 * reported on standard error and does not stop the rest.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the registered hooks, the last registered first, when the virtual machine exits.
 */
public final class ShutdownHooks {
    private static final List<ShutdownHook> hooks = new ArrayList<>();
    private static boolean installed;

    private ShutdownHooks() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        Runtime.getRuntime().addShutdownHook(new Thread(ShutdownHooks::runAll, "shutdown-hooks"));
    }

    public static synchronized void add(@NotNull ShutdownHook hook) {
        hooks.add(hook);
    }

    private static void runAll() {
        final List<ShutdownHook> toRun;
        synchronized (ShutdownHooks.class) {
            // Copying and clearing under the lock lets the hooks run outside it, so a hook that
            // calls add does not block.
            toRun = new ArrayList<>(hooks);
            hooks.clear();
        }
        for (int i = toRun.size() - 1; i >= 0; i--) {
            try {
                toRun.get(i).onShutdown();
            } catch (RuntimeException e) {
                System.err.println(toRun.get(i) + ": " + e);
            }
        }
    }
}
