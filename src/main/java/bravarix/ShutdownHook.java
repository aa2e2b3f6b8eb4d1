/*
 * Base for a named shutdown action; toString returns the name, which ShutdownHooks prints when the
 * action fails.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public abstract class ShutdownHook {
    private final String name;

    protected ShutdownHook(@NotNull String name) {
        this.name = name;
    }

    protected abstract void onShutdown();

    @Override
    public String toString() {
        return name;
    }
}
