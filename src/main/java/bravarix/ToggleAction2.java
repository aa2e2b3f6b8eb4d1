package bravarix;

import org.jetbrains.annotations.NotNull;

class ToggleAction2 extends Action
{
	private final GraphModel model;
	private final AppOptions controller;

	public ToggleAction2(@NotNull GraphModel model, @NotNull AppOptions controller)
	{
		this.model = model;
		this.controller = controller;

		setSelectable(true);

		model.getEvents().addListener(e -> refresh(), new String[]{"model-view-changed"});
		refresh();
	}

	@Override
	protected void doPerform()
	{
		var newState = !model.isActive();
		model.setActive(newState);
		refresh();

		controller.setLineHistoryVisible(newState);
	}

	private void refresh()
	{
		setChecked(model.isActive());
		notifyChanged();
	}
}
