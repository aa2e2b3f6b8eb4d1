/*
 * Dialog for the crash footprint setting. In a preview (trial) build, shouldPrompt continues
 * without asking once sending is selected; in other builds, it continues once the send-stacktraces
 * choice has been set. Otherwise, a CrashReportingPageProvider shows the page and returns whether
 * it was confirmed. On apply, a preview build forces selection on, while other builds export the
 * panel's state into the settings.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog asking whether 'crash footprints' may be sent automatically.
 * For preview builds sending them is required.
 */
public final class CrashReportingPage extends BaseDialog {
	public static String getDialogTitle() {
		return "Crash Reporting";
	}

	public static String getIntroText() {
		return "Please help to improve BravaRix's quality by automatically sending 'crash footprints' which do not contain any sensitive information. You can change this option later in the preferences.";
	}

	public static String getFootprintHint() {
		return "A sample 'crash footprint' can be found in the [http://www.docs.example/doc/display/DG/Bug+Reports#crash-footprints documentation].";
	}

	/**
	 * Returns true without asking if the settings already allow to continue,
	 * otherwise shows this dialog and returns its result.
	 */
	public static boolean shouldPrompt(final CrashReportSettings settings) {
		final boolean isPreview = BuildInfo.getInstance().isTrial();
		if (isPreview) {
			if (settings.isSelected()) {
				return true;
			}
		} else {
			if (!settings.isSendStacktracesUnset()) {
				return true;
			}
		}
		return new CrashReportingPageProvider(isPreview, settings).isConfirmed();
	}

	private final CrashFootprintOption panel;
	private final boolean previewBuild;
	final CrashReportSettings settings;

	CrashReportingPage(
			final boolean previewBuild,
			final CrashReportSettings settings,
			final ActionContext scheduler) {
		super(
				2144,
				"dgBugReportSettings",
				getDialogTitle(),
				getIntroText(),
				scheduler);
		this.previewBuild = previewBuild;
		this.settings = settings;

		// The panel is built here, but its control is created only in createContent.
		this.panel = new CrashFootprintOption("", getFootprintHint(), false);
		this.setTitle(UserIdentity.getEmail());

		cancel().setName("Exit");
	}

	@Override
	protected @NotNull Control createContent(final @NotNull Composite parent) {
		final Control ret = panel.createControl(parent);

		panel.setFromChoice(new CrashReportingOption(this));
		panel.configure(layoutHelper);

		if (previewBuild) {
			final ControlRef checkbox = panel.getCheckbox();
			// In preview builds, unchecking the box shows a message that sending is required, and
			// checking it again clears the message; applyChanges forces selection regardless of
			// the box.
			checkbox.getControl().addListener(SWT.Selection, e -> setMessage(
					checkbox.isSelected()
							? null
							: "Sending 'crash footprints' is required for preview builds, because their main purposes is to get as much as possible bugs reported and fixed before release."));
		}

		return ret;
	}

	@Override
	protected void applyChanges() {
		if (previewBuild) {
			settings.setSelected(true);
		} else {
			panel.exportTo(settings);
		}
		// The settings are updated before the base apply runs.
		super.applyChanges();
	}
}
