package bravarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegisterDialogTest {
	private static Display display;
	private static Shell shell;
	private static ActionContext context;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("RegisterDialogTest");
		shell = new Shell(display);
		shell.open();
		context = new ShellTracker().bindShell(shell);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	private static void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				collect(child, out);
	}

	private static boolean showsText(String text) {
		for (Shell s : shell.getShells()) {
			if (s.isDisposed() || !s.isVisible())
				continue;
			List<Control> controls = new ArrayList<>();
			collect(s, controls);
			for (Control c : controls)
				if (c instanceof Label label && label.getText().contains(text))
					return true;
		}
		return false;
	}

	@Test
	void theExpiredRegisterDialogRejectsAMadeUpLicenseFileAndStaysUnregistered(@TempDir Path configDir) throws Exception {
		final Path madeUp = Files.writeString(configDir.resolve("my-license.txt"), "Name=Jane Doe\nEmail=jane@example.org\nSignature=00\n");
		final LicenseInfo license = LicenseInfo.create(configDir, "license", LicenseProvider.NONE);
		license.setDirectory(configDir);
		license.loadLicense();
		assertFalse(license.isUsable());

		final ConfigSection settings = ConfigSection.createRoot();
		final RegisterDialog dialog = RegisterDialog.createExpired(license, new AuthContext(settings.ensureChild("proxy")),
				new ClientInfo("proxyPassword", null), null, Runnable::run, null, context);
		final int[] result = {0};
		dialog.open(option -> result[0] = option);

		List<Control> controls = new ArrayList<>();
		collect(dialog.getShell(), controls);
		Text pathText = null;
		for (Control c : controls)
			if (c instanceof Text text && (text.getStyle() & org.eclipse.swt.SWT.READ_ONLY) == 0)
				pathText = text;
		assertNotNull(pathText);
		pathText.setText(madeUp.toString());

		dialog.accept();
		pumpUntil(() -> showsText(LicenseKeys.getChooseFileMessage()));

		assertTrue(showsText(LicenseKeys.getChooseFileMessage()));
		assertFalse(dialog.isDisposed());
		assertFalse(Files.exists(license.getFile()));
		license.loadLicense();
		assertFalse(license.isUsable());
		assertFalse(license.isLicensed());
	}
}
