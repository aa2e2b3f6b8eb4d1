package bravarix;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The font that the text and compare panes show their lines in.
 */
public interface DiffSettings {
	@NotNull
	Font createFont(@NotNull Display display);
}
