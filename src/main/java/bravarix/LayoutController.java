/*
 * Holds the main window's split panes and switchable controls. updateLayout reads the model's view
 * mode and details flag, chooses what the sidebar and extras areas show, and sets which panes are
 * visible, then calls refresh. refresh lays out the three split panes again. Both methods do
 * nothing once the sidebar is disposed, so they can be called late without touching disposed
 * widgets.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the parts of the main window that the model's perspective and options ask for.
 */
final class LayoutController {
	private final BlameModel2 model;
	private final SashPane splitFrame;
	private final SashPane frameSplit;
	private final SashPane blameSplit;
	private final FocusNotifiable extras;
	private final Control fileControl;
	private final Control candidatesControl;
	private final FocusNotifiable sidebar;
	private final Composite logComposite;
	private final Control originsControl;
	private final InlineHelpDialog originDialog;

	LayoutController(@NotNull BlameModel2 model, @NotNull NavigationController navigation, @NotNull BlameView blameView, @NotNull BlameView2 lineView, @NotNull BlameView3 originView,
			@NotNull LeftTreeModel filesView, @NotNull OriginComparePane originsView, @NotNull OriginCandidatesView originContent, @NotNull SashPane splitFrame, @NotNull SashPane frameSplit,
			@NotNull SashPane blameSplit, @NotNull FocusNotifiable extras, @NotNull Control fileControl, @NotNull Control candidatesControl, @NotNull FocusNotifiable sidebar,
			@NotNull Composite logComposite, @NotNull Control originsControl, @NotNull InlineHelpDialog originDialog, @NotNull CellPainter cellPainter, @NotNull DiffPanelGroup navigator) {
		this.model = model;
		this.splitFrame = splitFrame;
		this.frameSplit = frameSplit;
		this.blameSplit = blameSplit;
		this.extras = extras;
		this.fileControl = fileControl;
		this.candidatesControl = candidatesControl;
		this.sidebar = sidebar;
		this.logComposite = logComposite;
		this.originsControl = originsControl;
		this.originDialog = originDialog;
	}

	public void updateLayout() {
		if (sidebar.isDisposed()) {
			return;
		}
		final ViewMode mode = model.getView();
		// The origins mode shows the origins control, the diff mode the log composite, and every
		// other mode the frame split.
		sidebar.show(mode == ViewMode.origins ? originsControl : mode == ViewMode.diff ? logComposite : frameSplit);
		originDialog.getControl().setVisible(mode == ViewMode.blameOrigin);
		// The log and diff modes put the file control into extras, and all other modes the
		// candidates control; extras is visible only in the log, diff, blameOrigin and origins
		// modes.
		final boolean files = mode == ViewMode.log || mode == ViewMode.diff;
		extras.setVisible(files || mode == ViewMode.blameOrigin || mode == ViewMode.origins);
		extras.show(files ? fileControl : candidatesControl);
		// The blame split's second pane, when it has one, is shown only while the model asks for
		// details.
		final Control lineHistory = getSecondPane(blameSplit);
		if (lineHistory != null) {
			lineHistory.setVisible(model.isDetailsVisible());
		}
		refresh();
	}

	public void refresh() {
		if (sidebar.isDisposed()) {
			return;
		}
		// Passing true makes each layout drop its cached child sizes, so the visibility changes
		// made in updateLayout take effect.
		blameSplit.layout(true);
		frameSplit.layout(true);
		splitFrame.layout(true);
	}

	/**
	 * Sashes are skipped when counting, so for the children pane, sash, pane the second pane is
	 * returned; with fewer than two panes the result is null.
	 */
	private static Control getSecondPane(@NotNull Composite pane) {
		int index = 0;
		for (Control child : pane.getChildren()) {
			if (!(child instanceof Sash) && index++ == 1) {
				return child;
			}
		}
		return null;
	}
}
