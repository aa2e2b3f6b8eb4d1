/*
 * Radio-style action that switches the blame model to one ViewMode. It re-syncs its checked,
 * enabled and tooltip state on each "model-view-changed" event and after a switch.
 * getOriginsStatus yields null when switching is open, or else a pair holding a message in first
 * and a Boolean in second.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PerspectiveAction extends Action
{

	private final ViewMode perspective;
	private final BlameModel2 model;
	private final AppOptions viewController;
	private final ActionContext context;
	private String baseTooltip;

	public PerspectiveAction(@NotNull ViewMode perspective,
	                         @NotNull BlameModel2 model,
	                         @NotNull AppOptions viewController,
	                         @NotNull ActionContext context)
	{
		this.perspective = perspective;
		this.model = model;
		this.viewController = viewController;
		this.context = context;

		setSelectable(true);
		setRadioStyle(true);

		model.getEventBus().subscribe(e -> refresh(), "model-view-changed");
		refresh();

		// If the constructor's refresh ran before any tooltip text existed, baseTooltip is still
		// null. The first later ToolTip change then captures it and appends the status; once the
		// text is captured, this listener does nothing.
		addPropertyListener(p -> {
			if(baseTooltip != null || !"ToolTip".equals(p))
				return;
			applyTooltip(model.getOriginsStatus(perspective));
		});
	}

	@Override
	protected void doPerform()
	{
		var cs = model.getOriginsStatus(perspective);
		if(cs != null)
		{
			// With a status present, a true flag does nothing. A false flag shows the message in a
			// dialog and fires the event so perspective actions refresh.
			if(!(Boolean) cs.second)
				return;

			Dialogs.showAsyncNamed(
					"dgSetPerspectiveCantSwitch", getName(),
					"Can't switch perspective.",
					(String) cs.first, false, context);
			model.getEventBus().fire("model-view-changed");
		}
		else
		{
			model.setView(perspective);

			if(perspective == ViewMode.blame || perspective == ViewMode.blameOrigin)
			{
				// Choosing blame stores true and blameOrigin stores false, in both the options and
				// the model.
				var simple = perspective == ViewMode.blame;
				viewController.setPreferSimpleBlamePerspective(simple);
				model.setPreferSimpleBlame(simple);
			}

			refresh();
		}
	}

	private void refresh()
	{
		setChecked(model.getView() == perspective);

		var cs = model.getOriginsStatus(perspective);
		if(cs != null)
		{
			setEnabled((Boolean) cs.second);
			applyTooltip(cs);
		}
		else
		{
			setEnabled(true);
			applyTooltip(null);
		}

		notifyChanged();
	}

	private void applyTooltip(@Nullable IndexPair result)
	{
		if(baseTooltip == null)
			baseTooltip = getToolTipText();

		// For example, base "Blame" with message "busy" gives "Blame\n\nbusy", and a null result
		// restores the base text.
		setToolTip(result != null ? baseTooltip + "\n\n" + result.first : baseTooltip);
	}
}
