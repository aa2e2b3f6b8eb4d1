/*
 * Places all four button lists and the extra control in row 0, ordering them by the owner's
 * alignment; ButtonLayout's helpers add the spacing columns and the tab order.
 */
package bravarix;

/**
 * Button layout placing all buttons and the extra control in one row, ordered by alignment.
 */
class RightAlignedLayout extends ButtonLayout {
	final DialogButtons owner2;

	RightAlignedLayout(final DialogButtons owner) {
		super(owner);
		owner2 = owner;
	}

	@Override
	public void layoutButtons(final TableGridLayout layout) {
		// When right-aligned, cancel comes before affirmation, so affirmation buttons end up
		// rightmost.
		if (owner2.isRightAlignedInstance()) {
			addButtons(owner2.otherButtons, layout);
			addButtons(owner2.dangerousAffirmationButtons, layout);
			addExtraControl(layout);
			addButtons(owner2.cancelButtons, layout);
			addButtons(owner2.affirmationButtons, layout);
		} else {
			addButtons(owner2.otherButtons, layout);
			addExtraControl(layout);
			addButtons(owner2.affirmationButtons, layout);
			addButtons(owner2.dangerousAffirmationButtons, layout);
			addButtons(owner2.cancelButtons, layout);
		}
	}
}
