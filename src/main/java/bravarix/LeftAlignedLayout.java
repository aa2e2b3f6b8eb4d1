package bravarix;

/**
 * Button layout with a gap between the affirmation buttons and the others, ordered by alignment.
 */
class LeftAlignedLayout extends ButtonLayout {
	final DialogButtons owner3;

	LeftAlignedLayout(final DialogButtons owner) {
		super(owner);
		owner3 = owner;
	}

	@Override
	public void layoutButtons(final TableGridLayout layout) {
		if (owner3.isRightAlignedInstance()) {
			addButtons(owner3.otherButtons, layout);
			addButtons(owner3.cancelButtons, layout);
			startNewRow();
			addButtons(owner3.affirmationButtons, layout);
		} else {
			addButtons(owner3.affirmationButtons, layout);
			startNewRow();
			addButtons(owner3.cancelButtons, layout);
			addButtons(owner3.otherButtons, layout);
		}
	}
}
