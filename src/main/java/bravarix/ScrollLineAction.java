/*
 * Ctrl/Cmd+Up and Down scroll the view by one step without moving the caret, and also work on
 * read-only text.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class ScrollLineAction extends TextAction {
	private final int direction;                   //dy 1 or -1

	public static void register(@NotNull SpacedStyledText paramSpacedStyledText) {
		paramSpacedStyledText.addKeyBinding(SWT.MOD1 | SWT.ARROW_UP, new ScrollLineAction(-1));
		paramSpacedStyledText.addKeyBinding(SWT.MOD1 | SWT.ARROW_DOWN, new ScrollLineAction(1));
	}

	private ScrollLineAction(int paramInt) {
		this.direction = paramInt;
	}

	@Override
	protected boolean requiresEditable() {
		return false;
	}

	@Override
	protected void apply(StyledText paramStyledText) {
		// The step is the height of the widget font's first FontData, multiplied by the direction
		// and added to the top pixel.
		int i = paramStyledText.getFont().getFontData()[0].getHeight();
		paramStyledText.setTopPixel(paramStyledText.getTopPixel() + i * this.direction);
	}
}
