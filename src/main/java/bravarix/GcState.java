package bravarix;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The display and font that graph resources are made for.
 */
public final class GcState {
	@NotNull
	final Display display;
	@NotNull
	final Font font;

	private GcState(@NotNull Display display, @NotNull Font font) {
		this.display = display;
		this.font = font;
	}

	@NotNull
	public static GcState of(@NotNull Display display) {
		return new GcState(display, display.getSystemFont());
	}
}
