/*
 * Resolves named theme colors for one SWT display by passing the key and display to
 * ThemeHelper.getColor; it holds no colors itself.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.app.gui.theme.ThemeHelper;

public final class ThemeColorProvider {
	private final Display display;

	public ThemeColorProvider(Display display) {
		this.display = display;
	}

	@NotNull
	public Color getColor(@NotNull String key) {
		Color result = ThemeHelper.getColor(key, this.display);
		return result;
	}
}
