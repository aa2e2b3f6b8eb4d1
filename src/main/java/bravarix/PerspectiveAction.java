package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PerspectiveAction extends Action
{

	private final ViewMode perspective;
	private final GraphModel model;
	private final AppOptions viewController;
	private final ActionContext context;
	private String baseTooltip;

	public PerspectiveAction(@NotNull ViewMode perspective,
	                         @NotNull GraphModel model,
	                         @NotNull AppOptions viewController,
	                         @NotNull ActionContext context)
	{
		this.perspective = perspective;
		this.model = model;
		this.viewController = viewController;
		this.context = context;

		setSelectable(true);
		setRadioStyle(true);

		model.getEvents().addListener(e -> refresh(), new String[]{"model-view-changed"});
		refresh();

		addPropertyListener(p -> {
			if(baseTooltip != null || !"ToolTip".equals(p))
				return;
			applyTooltip(model.getResult(perspective));
		});
	}

	@Override
	protected void doPerform()
	{
		var cs = model.getResult(perspective);
		if(cs != null)
		{
			if(!cs.canSwitch)
				return;

			Dialogs.showAsyncNamed(
					"dgSetPerspectiveCantSwitch", getShell(),
					"Can't switch perspective.",
					cs.message, false, context);
			model.getEvents().fire("model-view-changed");
		}
		else
		{
			model.setPerspective(perspective);

			if(perspective == ViewMode.blame || perspective == ViewMode.blameOrigin)
			{
				var simple = perspective == ViewMode.blame;
				viewController.setPreferSimpleBlamePerspective(simple);
				model.setOriginEnabled(simple);
			}

			refresh();
		}
	}

	private void refresh()
	{
		setChecked(model.getCurrentPerspective() == perspective);

		var cs = model.getResult(perspective);
		if(cs != null)
		{
			setEnabled(cs.canSwitch);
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

		setToolTip(result != null ? baseTooltip + "\n\n" + result.first : baseTooltip);
	}
}
