/*
 * A BaseMenu built from the given action name provider, adding nothing further.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class MainMenu extends BaseMenu {
    public MainMenu(@NotNull ActionNameProvider names) {
        super(names);
    }
}
