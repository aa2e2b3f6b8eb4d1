package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public interface CompositeCheck {
    /**
     * Whether given section is meaningful.
     */
    boolean accepts(@NotNull Composite section);
}
