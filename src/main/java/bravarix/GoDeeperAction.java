/*
 * Two-state action on a BlameModel2. It is labelled Investigate when origin candidates exist, the
 * view is plain blame and priority is not high, and Go Deeper otherwise. Investigate switches to
 * the origin view. Go Deeper reloads blame at the origin view's commit, centred on the selected
 * hunk's target line.
 */
package bravarix;

class GoDeeperAction extends Action {

	private final BlameModel2 model;

	protected GoDeeperAction(BlameModel2 blameModel) {
		model = blameModel;
		setEnabled(false);
		updateLabel();
		model.getEventBus().subscribe(t -> {
			setEnabled(model.getOriginLinesView() != null);
			updateLabel();
		}, "model-data-changed");
		model.getEventBus().subscribe(t -> {
			updateLabel();
		}, "model-view-changed");
	}

	@Override
	protected void doPerform() {
		CommitView view = model.getOriginLinesView();
		if (view == null) {
			return;
		}
		if (isInvestigating()) {
			model.setView(ViewMode.blameOrigin);
		} else {
			model.setView(model.isPreferSimpleBlame() ? ViewMode.blame : ViewMode.blameOrigin);
			BlameCommit rev = view.getRepository();
			BlameHunk originSel = view.getSelection();
			// Without a selection the line is null, and the last argument becomes true.
			Integer line = originSel != null ? originSel.getToRange().getCenter() : null;
			model.setBlameCommit(rev.getId(), line, line == null);
		}
	}

	private void updateLabel() {
		setName(isInvestigating() ? "Investigate" : "Go Deeper");
	}
	
	private boolean isInvestigating() {
		return model.getOriginCandidates() != null && model.getView() == ViewMode.blame
				&& model.getPriority() != Priority.high;
	}

}
