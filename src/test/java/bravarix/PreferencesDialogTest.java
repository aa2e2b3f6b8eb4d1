package bravarix;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;

class PreferencesDialogTest {
	@TempDir
	Path dir;

	private ApplicationSettings load() {
		return new ApplicationSettings(new HashSet<>(), ApplicationPaths.create(dir, dir, dir), new PathMapper() {
			@Override
			public Path toPath(String mappedPath) {
				return Path.of(mappedPath);
			}

			@Override
			public String toMapped(Path path) {
				return path.toString();
			}
		});
	}

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	private static Button button(Shell shell, String text) {
		List<Control> controls = new ArrayList<>();
		collect(shell, controls);
		return (Button) controls.stream()
				.filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").startsWith(text))
				.findFirst().orElseThrow();
	}

	@Test
	void changedSettingIsSavedOnOk() {
		Display display = UiThread.createDisplay("PreferencesDialogTest");
		try {
			Shell shell = new Shell(display);
			shell.open();
			ApplicationSettings settings = load();
			boolean gravatars = settings.getPreferences().getUiSettings().isLoadGravatars();
			PreferencesDialog dialog = new PreferencesDialog(settings.getPreferences(), new ResultCallback2(),
					new VmOptions(dir.resolve("bravarix.properties")), new ShortcutRegistry(settings),
					settings.getViewSettings().getDialogSettings().getDocument(), new ShellTracker().bindShell(shell));
			dialog.open(DialogListener.NONE);
			Shell dialogShell = dialog.getShell();
			assertTrue(dialogShell.isVisible());

			Button gravatar = button(dialogShell, "Contact gravatar.com");
			gravatar.setSelection(!gravatars);
			gravatar.notifyListeners(SWT.Selection, new Event());
			button(dialogShell, Messages.getAffirmationText().replace("&", "")).notifyListeners(SWT.Selection, new Event());
			assertTrue(dialogShell.isDisposed());

			settings.save();
			assertNotEquals(gravatars, load().getPreferences().getUiSettings().isLoadGravatars());
		} finally {
			display.dispose();
		}
	}
}
