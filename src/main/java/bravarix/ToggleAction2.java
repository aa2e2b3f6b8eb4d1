/*
 * Checkbox action that flips the model's details visibility and stores the new state as the
 * line-history-visible option. Its checked state is re-read from the model on each
 * "model-view-changed" event.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ToggleAction2 extends Action
{
	private final BlameModel2 model;
	private final AppOptions controller;

	public ToggleAction2(@NotNull BlameModel2 model, @NotNull AppOptions controller)
	{
		this.model = model;
		this.controller = controller;

		setSelectable(true);

		model.getEventBus().subscribe(e -> refresh(), "model-view-changed");
		refresh();
	}

	@Override
	protected void doPerform()
	{
		var newState = !model.isDetailsVisible();
		model.setDetailsVisible(newState);
		refresh();

		controller.setLineHistoryVisible(newState);
	}

	private void refresh()
	{
		setChecked(model.isDetailsVisible());
		notifyChanged();
	}
}
