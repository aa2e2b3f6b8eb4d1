/*
 * Hands out the display's system icons for error, information, question, working and warning
 * messages.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The platform's message icons.
 */
public final class UiImages {
	private UiImages() {
	}

	@NotNull
	public static Image getErrorIcon() {
		return getSystemImage(SWT.ICON_ERROR);
	}

	@NotNull
	public static Image getInfoIcon() {
		return getSystemImage(SWT.ICON_INFORMATION);
	}

	@NotNull
	public static Image getQuestionIcon() {
		return getSystemImage(SWT.ICON_QUESTION);
	}

	@NotNull
	public static Image getSuccessIcon() {
		return getSystemImage(SWT.ICON_WORKING);
	}

	@NotNull
	public static Image getWarningIcon() {
		return getSystemImage(SWT.ICON_WARNING);
	}

	/**
	 * Goes through UiThread.getInstance, which creates an instance over the default display when
	 * none is live. The images belong to the display, so callers must not dispose them, and SWT
	 * requires this call on the display's thread.
	 */
	private static Image getSystemImage(int id) {
		return UiThread.getInstance().getDisplay().getSystemImage(id);
	}
}
