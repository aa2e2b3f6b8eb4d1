/*
 * Search widget assembled from separate controls in one row of a composite: a search icon label
 * that opens the context menu, a text field, and a clear label that empties the text. It is used
 * whenever the native variant is not chosen. updateEnabled runs at creation and on every event of
 * type 24 from the text, so the clear label is enabled only while there is text.
 */
package bravarix;

import com.miratra.app.gui.theme.ThemeHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class CustomSearchWidget extends TableModel {
	private Label iconLabel;
	private Label clearLabel;

	public CustomSearchWidget() {
	}

	@Override
	protected Control createControl(@NotNull String message, int minWidth, @NotNull Composite parent) {
		Composite composite = new Composite(parent, SWT.BORDER);
		ThemeHelper.setSkinClass("search", composite);
		this.iconLabel = new Label(composite, SWT.NONE);
		this.iconLabel.setImage(Icons.getSearchIcon());
		// The text background is system color 25 with its red value shifted by one, so it differs
		// slightly from that color: red 0 becomes 1, and red 255 becomes 254.
		Color displayColor = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		int red = displayColor.getRed();
		if (red > 0) {
			--red;
		} else {
			++red;
		}

		Color backgroundColor = new Color(red, displayColor.getGreen(), displayColor.getBlue());
		this.text = ControlFactory.createText(composite, 0);
		this.text.setMessage(message);
		this.text.setBackground(backgroundColor);
		LayoutUtil.updatePreferredSize(this.text);
		Image clearIcon = Icons.getClearIcon();
		this.clearLabel = new Label(composite, SWT.NONE);
		this.clearLabel.setImage(clearIcon);
		// The composite copies the text's background, so the frame matches the text.
		composite.setBackground(this.text.getBackground());
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Sets the initial enablement of the labels before any listener exists.
		this.updateEnabled();
		this.text.addListener(SWT.Modify, (event) -> {
			this.updateEnabled();
		});
		this.iconLabel.addListener(SWT.MouseDown, (event) -> {
			PopupMenus.showPopup(this.iconLabel, this.changeListener);
		});
		this.clearLabel.addListener(SWT.MouseDown, (event) -> {
			this.text.setText("");
		});
		// Gaps and the grow column scale with the base unit. With a unit of 2, each gap is 10 and
		// the grow column is given 40.
		int scale = ScaleUtil.getDpiFactor(composite);
		TableGridLayout layout = TableGridLayout.create(composite);
		int row = layout.addRow();
		layout.place(this.iconLabel, row, layout.addColumn(), false, true, false, true);
		layout.addColumn(5 * scale);
		layout.place(this.text, row, layout.addGrowColumn(20 * scale), false, true, false, true);
		layout.addColumn(5 * scale);
		layout.place(this.clearLabel, row, layout.addColumn(), false, true, false, true);
		Point preferredSize = LayoutUtil.getPreferredSize(this.text);
		// The preferred width is raised to minWidth when smaller, and the height stays as it is.
		LayoutUtil.storePreferredSize(this.text, new Point(Math.max(minWidth, preferredSize.x), preferredSize.y));
		return composite;
	}

	@Override
	protected void updateEnabled() {
		super.updateEnabled();
		boolean enabled = this.isEnabled();
		this.iconLabel.setEnabled(enabled);
		// Unlike the icon, the clear label follows the text content rather than the enabled flag.
		this.clearLabel.setEnabled(this.text.getText().length() > 0);
	}
}
