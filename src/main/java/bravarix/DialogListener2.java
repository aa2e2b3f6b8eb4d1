/*
 * What a Dialog needs from its context: the shell to open over, and a call when opening.
 */
package bravarix;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DialogListener2 {
	@Nullable
	Shell resolveShell();

	boolean isGlobal();

	boolean accepts(@NotNull Dialog dialog);

	void onTaskStarted(@NotNull Dialog dialog);
}
