/*
 * Action that hands its execution to the owning dialog's accept method.
 */
package bravarix;

class AffirmationAction extends Action {
	final ShellDialog owner;

	AffirmationAction(ShellDialog owner) {
		this.owner = owner;
	}

	@Override
	protected void doPerform() {
		owner.accept();
	}
}
