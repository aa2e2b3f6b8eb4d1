/*
 * Action that re-runs blame from the commit of the current blame selection. It builds a new mapper
 * from the current request's mapper, the selection's commit id and the loaded file's key. It then
 * stores the new request with the files view's selected index and switches to the simple or origin
 * blame view.
 */
package bravarix;

class BlameLoadJob extends Action {
	final BravaRixFrame state;

	BlameLoadJob(BravaRixFrame state) {
		this.state = state;
		setEnabled(false);
		// Re-evaluated on each model-data-changed event, so the action is enabled only while the
		// model holds a commit file.
		state.events.subscribe(t -> setEnabled(state.blameModel.getCommitFile() != null), "model-data-changed");
	}
	
	@Override
	protected void doPerform() {
		BlameData data = state.blameModel.getCommitFile();
		OriginData line = state.blameModel.getOriginData();
		if (data == null || line == null) {
			return;
		}
		BlameRequest req = state.blameModel.getBlamePosition();
		if (req == null) {
			return;
		}
		KeyedValue kv = state.blameModel.getBlameSelection().getCommitId();
		if (kv == null) {
			return;
		}
		BlameMapper mapOld = req.getMapper();
		KeyedValue sel = data.getKey();
		BlameMapper map = BlameMapper.create(mapOld, kv, mapOld.getRoot(), sel);
	
		int s = state.filesView.getSelectedIndex();
		state.blameModel.setBlamePosition(
				new BlameRequest(map, sel),
				s,
				false, false);
		state.blameModel.setView(state.blameModel.isPreferSimpleBlame()
			? ViewMode.blame : ViewMode.blameOrigin);
	}
	
}
