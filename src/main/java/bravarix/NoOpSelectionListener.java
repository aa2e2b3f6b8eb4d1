/*
 * Selection listener that ignores every call, returned by SelectionListener.empty().
 */
package bravarix;

class NoOpSelectionListener implements SelectionListener {
	@Override
	public void onSelect(LinkSource row, boolean selected) {
	}
}
