/*
 * Adapts a StyledText to TextEditorPane. Text changes go straight to the widget, while scroll
 * requests and scroll notifications go to the subclass hooks scrollTo and refresh.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Editable text pane over a StyledText whose scrolling goes through its owner.
 */
abstract class LineTextStore extends StyledTextAccess implements TextEditorPane {

	protected LineTextStore(@NotNull StyledText styledText) {
		super(styledText);
	}

	public abstract SelectionMode getView();

	protected abstract void scrollTo(int topPixel);

	protected abstract void refresh();

	@Override
	public SelectionMode getSelectionMode() {
		return getView();
	}

	@Override
	public void setText(String text) {
		styledText.setText(text);
	}

	@Override
	public void replaceText(int start, int end, String newValue) {
		// replaceTextRange takes a start and a length, so the end offset is converted: start 4 and
		// end 10 replace six characters.
		styledText.replaceTextRange(start, end - start, newValue);
	}

	@Override
	protected void setTopPixel(int topPixel) {
		scrollTo(topPixel);
	}

	@Override
	protected void onScrolled() {
		refresh();
	}
}
