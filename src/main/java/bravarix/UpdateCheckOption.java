/*
 * Builds the Updates settings page and moves its state to and from UpdatePrefs. createControl
 * always adds the main check box, and adds the download, upgrade and latest-build boxes only when
 * their options are on, leaving the fields of absent boxes null. configure, loadFrom and saveTo
 * skip those null boxes. loadFrom and saveTo use the main box without a check, so createControl
 * must run first.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The Updates page: whether to check for new versions, whether to download them, and the optional upgrade and latest-build choices.
 */
public final class UpdateCheckOption implements PageFactory {
	private final boolean upgradeOption;
	private final boolean latestBuildOption;
	private final boolean downloadOption;
	private final boolean preview;

	/**
	 * All four fields stay null until createControl runs, and the last three stay null when their
	 * option is off.
	 */
	private ControlRef checkBox;
	private ControlRef downloadBox;
	private ControlRef upgradeBox;
	private ControlRef latestBuildBox;

	public UpdateCheckOption(boolean upgradeOption, boolean latestBuildOption, boolean downloadOption, boolean preview) {
		this.upgradeOption = upgradeOption;
		this.latestBuildOption = latestBuildOption;
		this.downloadOption = downloadOption;
		this.preview = preview;
	}

	@Override
	public String getTitle() {
		return "Updates";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		Composite panel = ControlFactory.createPanel(parent);
		TableGridLayout layout = TableGridLayout.create(panel);
		layout.addGrowColumn();
		checkBox = new ControlRef("Check for new versions automatically", panel);
		layout.place(checkBox, layout.addRow(), 0);
		if (downloadOption) {
			downloadBox = new ControlRef("Download new versions automatically", panel);
			layout.place(downloadBox, layout.addRow(), 0);
		}
		if (upgradeOption) {
			upgradeBox = new ControlRef("Upgrade the installation in place", panel);
			layout.place(upgradeBox, layout.addRow(), 0);
		}
		// The latest-build box also appears when preview is set, even if its own option is off.
		if (latestBuildOption || preview) {
			latestBuildBox = new ControlRef("Always check for the latest preview build", panel);
			layout.place(latestBuildBox, layout.addRow(), 0);
		}
		return panel;
	}

	@Override
	public void configure(@NotNull ButtonGroup group) {
		for (ControlRef box : new ControlRef[]{checkBox, downloadBox, upgradeBox, latestBuildBox}) {
			if (box != null)
				box.addTo(group);
		}
	}

	public void loadFrom(@NotNull UpdatePrefs prefs) {
		CheckMode mode = prefs.getMode();
		// Any mode other than NONE ticks the main box; the download box is ticked only for
		// DOWNLOAD.
		checkBox.setSelected(mode != CheckMode.NONE);
		if (downloadBox != null)
			downloadBox.setSelected(mode == CheckMode.DOWNLOAD);
		if (upgradeBox != null)
			upgradeBox.setSelected(prefs.getUpgradeInstallation());
		if (latestBuildBox != null)
			latestBuildBox.setSelected(prefs.getPreviewAlwaysCheckForLatestBuild());
	}

	public void saveTo(@NotNull UpdatePrefs prefs) {
		// Without a download box the existing mode is kept, and only NONE becomes REPORT. For
		// example, a stored DOWNLOAD mode with the main box ticked stays DOWNLOAD when saved from
		// a page that lacks the download box.
		if (!checkBox.isSelected())
			prefs.setMode(CheckMode.NONE);
		else if (downloadBox != null)
			prefs.setMode(downloadBox.isSelected() ? CheckMode.DOWNLOAD : CheckMode.REPORT);
		else if (prefs.getMode() == CheckMode.NONE)
			prefs.setMode(CheckMode.REPORT);
		// The upgrade and latest-build settings are written only when their boxes exist, so
		// options not shown keep their stored values.
		if (upgradeBox != null)
			prefs.setUpgradeInstallation(upgradeBox.isSelected());
		if (latestBuildBox != null)
			prefs.setPreviewAlwaysCheckForLatestBuild(latestBuildBox.isSelected());
	}
}
