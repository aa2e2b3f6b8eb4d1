/*
 * Declares a factory that builds a non-null component object for a given non-null parent.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ComponentFactory {

    @NotNull
    Object createComponent(@NotNull Object parent);
}
