/*
 * Callback for a row being selected or deselected; each empty() call returns a new listener that
 * ignores all calls.
 */
package bravarix;

public interface SelectionListener {
	static SelectionListener empty() {
		return new NoOpSelectionListener();
	}

	void onSelect(LinkSource row, boolean selected);
}
