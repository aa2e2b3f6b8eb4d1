/*
 * Keeps an action's enabled state in step with a DiffGroup. Once attachToGroup registers the
 * action, each group change re-evaluates isAvailable, which requires a current pane that the
 * subclass accepts. doPerform passes that same pane to applyTo.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/** An action that belongs to a {@link DiffGroup},
 * implemented in relation to the group's active {@link TextEditorPane}.
 */
public abstract class GroupMemberAction extends Action implements DiffGroupListener {
	private final DiffGroup group;

	protected GroupMemberAction(@NotNull DiffGroup group_) {
		this.group = group_;
	}

	@Override
	public final void notifyGroupChanged(DiffGroup group_) {
		this.updateEnabled();
	}
	
	@Override
	protected final boolean isAvailable() {
		if (!super.isAvailable())
			return false;
		
		TextEditorPane editor = this.group.getTextPane();
	
		return editor != null && this.accepts(editor);
	}
	
	@Override
	protected final void doPerform() {
		TextEditorPane editor = this.group.getTextPane();
	
		// The group's pane may be gone by the time the action runs, even if it was present when
		// enablement was last computed.
		if (editor == null) {
			return;
		}
		
		this.applyTo(editor);
	}
	
	protected final void attachToGroup() {
		this.group.addListener(this);
		this.updateEnabled();
	}
	
	protected abstract boolean accepts(TextEditorPane editor);
	
	protected abstract void applyTo(TextEditorPane editor);
}
