/*
 * Delayed search run for a SearchField. When it fires, it stores the field's current text in the
 * pattern history, if there is one, and then runs the field's immediate update.
 */
package bravarix;

class DelayedSearchTask extends DelayedRunnable {
	final SearchField owner;

	DelayedSearchTask(SearchField owner, int delay, boolean isSwt, ArchiveInfo disposable) {
		super(delay, isSwt, disposable);
		this.owner = owner;
	}

	@Override
	protected void run() {
		if (owner.patterns != null) {
			owner.patterns.setCurrentText(owner.widget.getText());
		}

		owner.update(true);
	}
}
