package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Where a window's actions get their key bindings.
 */
public interface SectionLayout {
    @NotNull
    DisposableRegistry getBindings();

    @NotNull
    ActionContributor asView();
}
