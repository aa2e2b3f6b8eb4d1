/*
 * Base graph label whose visit writes nothing to the renderer; subclasses supply the rest of
 * GraphLabel.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public abstract class RefVisitorBase implements GraphLabel {
    public RefVisitorBase() {
    }

    @Override
    public final void visit(@NotNull CellRenderer2 visitor) {
        // adds nothing to the output
    }
}
