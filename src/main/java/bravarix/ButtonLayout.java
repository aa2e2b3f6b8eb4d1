package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * Base class for placing the buttons of a {@link DialogButtons} into a table grid layout.
 */
abstract class ButtonLayout {
	/**
	 * The dialog metrics.
	 */
	private final UiMetrics dialogMetrics;
	/**
	 * All controls that got added to the layout, in visual order for tab order.
	 */
	private final List controls;
	/**
	 * Spacing passed to the button columns.
	 */
	private final Gap spacing;
	/**
	 * Minimum width of push buttons.
	 */
	private final int buttonWidth;
	/**
	 * <code>true</code> if a separator column is needed before the next control.
	 */
	private boolean rowStarted;
	/**
	 * <code>true</code> if a gap column should be added.
	 */
	private boolean pendingGap;
	/**
	 * Width of the pending gap column.
	 */
	private int gapHeight;
	/**
	 * <code>true</code> if any button was added to the layout.
	 */
	private boolean anyAdded;

	final DialogButtons owner;

	protected abstract void layoutButtons(final TableGridLayout layout);

	protected ButtonLayout(final DialogButtons owner) {
		this.owner = owner;
		controls = new ArrayList<>();
		if (Platform2.isMac()) {
			buttonWidth = 80;
			spacing = null;
		} else {
			buttonWidth = 80;
			spacing = null;
		}
		dialogMetrics = UiMetrics.getDefault();
	}

	protected final void startNewRow() {
		rowStarted = true;
		pendingGap = true;
		gapHeight = anyAdded ? dialogMetrics.getHorizontalSpacing() : 0;
	}

	protected final void addExtraControl(final TableGridLayout layout) {
		if (owner.extraControl != null) {
			if (layout.lastColumnIndex() >= 0) {
				layout.addColumn(dialogMetrics.getHorizontalSpacing() * ScaleUtil.getDpiFactor(owner.buttonComposite));
			}
			layout.place(owner.extraControl, 0, layout.addGrowColumn(), false, true, false, true);
			rowStarted = true;
			pendingGap = false;
		} else {
			rowStarted = true;
			pendingGap = true;
			gapHeight = anyAdded ? 24 : 0;
		}
	}

	protected final void addButtons(final List list, final TableGridLayout layout) {
		if (list == null) {
			return;
		}
		final int scale = ScaleUtil.getDpiFactor(owner.buttonComposite);
		for (Object o : list) {
			final Control control = (Control) o;
			controls.add(control);
			if (rowStarted) {
				if (pendingGap) {
					layout.addGrowColumn(gapHeight * scale);
					pendingGap = false;
				} else {
					layout.addColumn(dialogMetrics.getHorizontalSpacing() * scale);
				}
			}
			final boolean defaultButton = control instanceof Button && (control.getStyle() & SWT.PUSH) != 0;
			final int size = defaultButton ? buttonWidth * scale : 0;
			layout.place(control, 0, layout.addFillColumn(size, spacing), defaultButton, true, defaultButton, true);
			anyAdded = true;
			rowStarted = true;
		}
	}

	protected void finishLayout(final TableGridLayout layout) {
		if (rowStarted && pendingGap) {
			layout.addGrowColumn(0);
		}
		owner.buttonComposite.setTabList((Control[]) controls.toArray(new Control[0]));
	}
}
