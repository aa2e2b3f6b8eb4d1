/*
 * Search widget built on a single platform Text control of style 896, used when TableModel chose
 * the native variant. An event of type 14 with detail 512 focuses the text and opens the context
 * menu. The hint message is hidden while the widget is disabled.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

final class NativeSearchWidget extends TableModel {
	private String message;

	public NativeSearchWidget() {
	}

	@Override
	protected Control createControl(@NotNull String message, int minWidth, @NotNull Composite parent) {
		this.message = message;
		this.text = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		this.text.setMessage(message);
		this.text.addListener(SWT.DefaultSelection, (event) -> {
			if (event.detail == SWT.ICON_SEARCH) {
				this.text.setFocus();
				if (this.changeListener != null) {
					PopupMenus.showPopup(this.text, this.changeListener);
				}
			}

		});
		Point preferredSize = LayoutUtil.computePreferredSize(this.text);
		// Width is at least three times the height: a preferred 40x30 becomes 90x30, and the width
		// is then raised to minWidth if it is smaller.
		preferredSize.x = Math.max(preferredSize.x, preferredSize.y * 3);
		LayoutUtil.storePreferredSize(this.text, new Point(Math.max(minWidth, preferredSize.x), preferredSize.y));
		return this.text;
	}

	@Override
	protected void updateEnabled() {
		super.updateEnabled();
		// The message is kept in a field so it can be restored after the empty hint.
		this.text.setMessage(this.isEnabled() ? this.message : "");
	}
}
