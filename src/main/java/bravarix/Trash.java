/*
 * Moves files to the platform trash through java.awt.Desktop; isAvailable tells whether the
 * desktop supports that action.
 */
package bravarix;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class Trash {
	private Trash() {
	}

	public static boolean isAvailable() {
		// Desktop can throw a runtime exception on a headless system, so any runtime failure
		// counts as having no trash.
		try {
			return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static void moveToTrash(@NotNull File[] files, @NotNull ProcessRunner runner) throws IOException {
		// Files are trashed in array order, and the first refusal ends the loop, so files trashed
		// before it stay in the trash.
		for (File file : files) {
			if (!Desktop.getDesktop().moveToTrash(file)) {
				throw new IOException("Could not move " + file + " to the trash");
			}
		}
	}
}
