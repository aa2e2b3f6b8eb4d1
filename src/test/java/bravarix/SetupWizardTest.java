/*
 * Walks SetupWizard through its pages on a real display by pressing buttons found by label, with
 * ApplicationSettings in a temporary folder and a PathMapper that turns paths into strings and
 * back unchanged. It checks that Next stays on the license page until the agreement is accepted,
 * that choosing Register later leads to the Git setup page, and that Finish closes the wizard with
 * result 2 and saves the selection in the settings.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.io.PathMapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SetupWizardTest {
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				collect(child, out);
	}

	/**
	 * Compares label prefixes with mnemonic ampersands removed on both sides and takes only
	 * visible buttons, so controls of pages not on screen are ignored.
	 */
	private static Button button(Shell shell, String text) {
		List<Control> controls = new ArrayList<>();
		collect(shell, controls);
		for (Control c : controls)
			if (c instanceof Button b && b.getText().replace("&", "").startsWith(text.replace("&", "")) && b.isVisible())
				return b;
		throw new AssertionError("no button " + text);
	}

	private static void click(Button button) {
		// Check boxes and radio buttons are ticked first, because a sent Selection event alone
		// does not change their state.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void acceptingTheAgreementAndRegisteringLaterLeadsToTheCrashReportPageAndFinishes(@TempDir Path dir) {
		Display display = UiThread.createDisplay("SetupWizardTest");
		try {
			Shell parent = new Shell(display);
			ActionContext context = new ShellTracker().bindShell(parent);
			ApplicationPaths paths = ApplicationPaths.create(dir, dir, dir);
			GlobalSettings settings = new ApplicationSettings(new HashSet<>(), paths, new PathMapper() {
				@Override
				public Path toPath(String mappedPath) {
					return Path.of(mappedPath);
				}

				@Override
				public String toMapped(Path path) {
					return path.toString();
				}
			}).getPreferences();
			// Runnable::run executes anything handed to that parameter directly on the calling
			// thread.
			SetupWizard wizard = new SetupWizard(paths, settings, Runnable::run, context);
			int[] result = {0};
			wizard.open(option -> result[0] = option);
			Shell shell = wizard.getShell();
			assertInstanceOf(LicensePage.class, wizard.getCurrentPage());

			click(button(shell, Messages.nextLabel()));
			assertInstanceOf(LicensePage.class, wizard.getCurrentPage(), "the agreement is not accepted yet");

			click(button(shell, AgreementTexts.getAgreementPrefix()));
			click(button(shell, "Register later"));
			click(button(shell, Messages.nextLabel()));
			assertInstanceOf(GitSetupPage.class, wizard.getCurrentPage());

			click(button(shell, Messages.finishLabel()));
			// Finish passes option 2 to the callback and disposes the wizard.
			assertEquals(2, result[0]);
			assertTrue(wizard.isDisposed());
			assertTrue(settings.isSelected(), "the crash report choice of the last page is saved");
		} finally {
			display.dispose();
		}
	}
}
