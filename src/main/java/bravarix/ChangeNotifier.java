package bravarix;

/**
 * Tells listeners of a change; changes fired between beginUpdate and endUpdate are told once, at
 * the end.
 */
abstract class ChangeNotifier {
	private int updateDepth;
	private boolean changed;

	protected abstract void notifyListeners();

	final void fire() {
		if (updateDepth > 0) {
			changed = true;
			return;
		}
		notifyListeners();
	}

	final void beginUpdate() {
		updateDepth++;
	}

	final void endUpdate() {
		if (--updateDepth == 0 && changed) {
			changed = false;
			notifyListeners();
		}
	}
}
