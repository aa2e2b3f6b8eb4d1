/*
 * Wizard page for the setup step. It shows a CrashFootprintOption editor and, on proceed, writes
 * the outcome into the shared SetupOptions. When the build reports auto-finish, the editor's state
 * is ignored and the option is simply marked selected.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class GitSetupPage extends SimpleWizardPage {
	final SetupOptions owner;

	private final CrashFootprintOption editor;

	private final boolean autoFinish;

	public GitSetupPage(final SetupWizard wizard, final SetupOptions owner) {
		super(CrashReportingPage.getDialogTitle(), wizard);

		this.owner = owner;

		autoFinish = BuildInfo.getInstance().isAutoFinish();
		editor = new CrashFootprintOption("", CrashReportingPage.getFootprintHint(), autoFinish);
	}

	@Override
	public String getTitle() {
		return CrashReportingPage.getIntroText();
	}

	@NotNull
	@Override
	public Control createControl(@NotNull final Composite parent) {
		final Control control = editor.createControl(parent);
		// The SetupChoice reports itself selected and reads its default file name from this page's
		// SetupOptions.
		editor.setFromChoice(new SetupChoice(this));
		editor.configure(ButtonGroup.create());
		return control;
	}

	@Override
	public void proceed() {
		// The owner is updated before the base proceed runs.
		if (autoFinish) {
			owner.setSelected(true);
		} else {
			editor.exportTo(owner);
		}

		super.proceed();
	}
}
