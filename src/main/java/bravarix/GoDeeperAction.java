package bravarix;

class GoDeeperAction extends Action {

	private final BlameModel model;

	protected GoDeeperAction(BlameModel blameModel) {
		model = blameModel;
		setEnabled(false);
		updateLabel();
		model.getEvents().subscribe(t -> {
			setEnabled(model.getOriginView() != null);
			updateLabel();
		}, "model-data-changed");
		model.getEvents().subscribe(t -> {
			updateLabel();
		}, "model-view-changed");
	}

	@Override
	protected void doPerform() {
		CommitView view = model.getOriginView();
		if (view == null) {
			return;
		}
		if (isInvestigating()) {
			model.setMode(ViewMode.blameOrigin);
		} else {
			model.setMode(model.isBlameMode() ? ViewMode.blame : ViewMode.blameOrigin);
			BlameCommit rev = view.getRepository();
			BlameHunk originSel = view.getSelection();
			Integer line = originSel != null ? originSel.getLine().getIndex() : null;
			model.openBlame(rev.getId(), line, line == null);
		}
	}

	private void updateLabel() {
		setName(isInvestigating() ? "Investigate" : "Go Deeper");
	}
	
	private boolean isInvestigating() {
		return model.getNavigator() != null && model.getMode() == ViewMode.blame
				&& model.getPriority() != Priority.high;
	}

}
