/*
 * Checkbox action that toggles whether the panel's toolbar is shown. It flips the setting, syncs
 * its checked state from the setting and shows or hides the toolbar. It then asks the shell to lay
 * out again so the freed or needed space is redistributed.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ToggleSettingAction extends Action
{
	private final BravaRixPanel panel;
	private final LayoutSettings settings;

	public ToggleSettingAction(@NotNull BravaRixPanel panel, @NotNull LayoutSettings settings)
	{
		this.panel = panel;
		this.settings = settings;

		setSelectable(true);
		updateChecked(settings);
	}

	@Override
	protected void doPerform()
	{
		boolean newShowToolbarState = !settings.isShowToolbar();

		settings.setShowToolbar(newShowToolbarState);
		updateChecked(settings);

		var toolbar = panel.getToolbar();
		toolbar.setVisible(newShowToolbarState);
		toolbar.getControl().getShell().requestLayout();
	}

	private void updateChecked(@NotNull LayoutSettings settings)
	{
		setChecked(settings.isShowToolbar());
	}
}
