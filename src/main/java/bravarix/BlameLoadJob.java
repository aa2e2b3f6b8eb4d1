package bravarix;

class BlameLoadJob extends Action {
	final BravaRixFrame state;

	BlameLoadJob(BravaRixFrame state) {
		this.state = state;
		setEnabled(false);
		state.events.subscribe(t -> setEnabled(state.blameModel.getData() != null), "model-data-changed");
	}
	
	@Override
	protected void doPerform() {
		BlameData data = state.blameModel.getData();
		BlameLine2 line = state.blameModel.getCurrentLine();
		if (data == null || line == null) {
			return;
		}
		BlameRequest req = state.blameModel.getRequest();
		if (req == null) {
			return;
		}
		KeyedValue kv = state.blameModel.getSelection().getTarget();
		if (kv == null) {
			return;
		}
		BlameMapper mapOld = req.getMapper();
		KeyedValue sel = data.getKey();
		BlameMapper map = BlameMapper.create(mapOld, kv, mapOld.getRoot(), sel);
	
		int s = state.filesView.getSelectedIndex();
		state.blameModel.setRequest(
				new BlameRequest(map, sel),
				s,
				false, false);
		state.blameModel.setMode(state.blameModel.isBlameMode()
			? ViewMode.blame : ViewMode.blameOrigin);
	}
	
}
