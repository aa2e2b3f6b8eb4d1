/*
 * Receives the previously and newly active shell whenever tracked activation changes; either may
 * be null.
 */
package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

public interface ShellActivationListener {

    void shellActivationChanged(@Nullable Shell oldShell, @Nullable Shell newShell);
}
