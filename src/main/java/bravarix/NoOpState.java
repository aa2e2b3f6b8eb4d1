package bravarix;

/**
 * A state that is never done and ignores pending changes.
 */
final class NoOpState implements FlagState {
	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void setPending(boolean value) {
	}
}
