/*
 * Supplies colors for a range of lines through a ColorResolver; it may return null.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface LineColorProvider {
	@Nullable
	Color[] getLineColors(int fromLine, int toLine, ColorResolver resolver);
}
