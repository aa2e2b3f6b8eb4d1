package bravarix;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Enables and disables the buttons of a RadioGroupField.
 */
final class EnablementTracker {
    void setEnabled(@NotNull Control control, boolean enabled) {
        if (control.getEnabled() != enabled) {
            control.setEnabled(enabled);
        }
    }
}
