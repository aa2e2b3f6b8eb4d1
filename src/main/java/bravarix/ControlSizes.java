package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Minimum sizes that views ask of the window they stand in.
 */
public final class ControlSizes {
	private ControlSizes() {
	}

	/**
	 * Raises the shell's minimum size to at least the given size; a larger minimum stays.
	 */
	public static void setMinimumSize(@NotNull Shell shell, @NotNull Point size) {
		final Point current = shell.getMinimumSize();
		shell.setMinimumSize(Math.max(current.x, size.x), Math.max(current.y, size.y));
	}
}
