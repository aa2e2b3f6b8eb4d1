/*
 * Drives RegisterDialog and its license request dialog on a shared display, with the
 * license.server system property pointed at a local port picked before the tests. One test feeds
 * the expired dialog a license file it wrote itself and checks it is refused. Another starts a
 * separate Java process running stubs/LicenseServer.java on that port and checks that an empty
 * email is rejected in the dialog and a filled one is refused by the server. A third sends a
 * request while nothing listens. Outcomes are detected by scanning visible shells for labels
 * containing message text.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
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

import com.miratra.sc.application.SslConfigurator;

class RegisterDialogTest {
	private static Display display;
	private static Shell shell;
	private static ActionContext context;
	private static int licenseServerPort;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed at once so the server
		// process can bind it later.
		try (ServerSocket socket = new ServerSocket(0)) {
			licenseServerPort = socket.getLocalPort();
		}
		// as -Dlicense.server=localhost:PORT -Dhttp.ssl.noVerify=true at the start
		System.setProperty("license.server", "localhost:" + licenseServerPort);
		SslConfigurator.disableVerification();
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

	/**
	 * True when a visible, undisposed child shell holds a label whose text contains the fragment.
	 */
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
		// No license has been installed in the folder yet, so the loaded license is unusable.
		assertFalse(license.isUsable());

		final ConfigSection settings = ConfigSection.createRoot();
		// Runnable::run executes anything handed to that parameter directly on the calling thread,
		// unlike the ThreadProcessRunner used for requests.
		final RegisterDialog dialog = RegisterDialog.createExpired(license, new AuthContext(settings.ensureChild("proxy")),
				new ClientInfo("proxyPassword", null), null, Runnable::run, null, context);
		final int[] result = {0};
		dialog.open(option -> result[0] = option);

		List<Control> controls = new ArrayList<>();
		collect(dialog.getShell(), controls);
		Text pathText = null;
		// The path field is the last editable Text in pre-order; read-only texts are skipped by
		// testing the READ_ONLY style bit.
		for (Control c : controls)
			if (c instanceof Text text && (text.getStyle() & org.eclipse.swt.SWT.READ_ONLY) == 0)
				pathText = text;
		assertNotNull(pathText);
		pathText.setText(madeUp.toString());

		// Accepting the written file shows the choose-file message instead of closing; no license
		// file appears and a reload still reports neither usable nor licensed.
		dialog.accept();
		pumpUntil(() -> showsText(LicenseKeys.getChooseFileMessage()));

		assertTrue(showsText(LicenseKeys.getChooseFileMessage()));
		assertFalse(dialog.isDisposed());
		assertFalse(Files.exists(license.getFile()));
		license.loadLicense();
		assertFalse(license.isUsable());
		assertFalse(license.isLicensed());
	}

	/**
	 * Returns the first button with exactly this label in any visible child shell and fails when
	 * none exists.
	 */
	private static Button button(String text) {
		for (Shell s : shell.getShells()) {
			List<Control> controls = new ArrayList<>();
			collect(s, controls);
			for (Control c : controls)
				if (c instanceof Button b && !s.isDisposed() && s.isVisible() && b.getText().equals(text))
					return b;
		}
		throw new AssertionError("no button " + text);
	}

	/** Opens the request dialog from the expired register dialog and fills in its name and email. */
	private static void requestLicense(Path configDir, String email) throws Exception {
		final LicenseInfo license = LicenseInfo.create(configDir, "license", LicenseProvider.NONE);
		RegisterDialog.createExpired(license, new AuthContext(ConfigSection.createRoot().ensureChild("proxy")),
				new ClientInfo("proxyPassword", null), null, new ThreadProcessRunner(), null, context).open(option -> {});
		button("Request License").notifyListeners(SWT.Selection, null);
		// The request dialog opens asynchronously, so the test waits for its Email label and then
		// collects controls of the shell titled Request License.
		pumpUntil(() -> showsText("Email:"));
		final List<Control> controls = new ArrayList<>();
		for (Shell s : shell.getShells())
			if (!s.isDisposed() && s.getText().equals("Request License"))
				collect(s, controls);
		// The first two Text fields in pre-order are taken as name and email.
		final List<Text> fields = controls.stream().filter(c -> c instanceof Text).map(c -> (Text) c).toList();
		fields.get(0).setText("Jane Doe");
		fields.get(1).setText(email);
		button("Request").notifyListeners(SWT.Selection, null);
	}

	@Test
	void aLicenseRequestWithoutEmailIsNotSentAndTheStandInRefusesTheRequest(@TempDir Path dir) throws Exception {
		// Launches the server in source-file mode with this runtime's java binary, passing the
		// port and a folder where it records requests; its output goes to the test console.
		final Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/LicenseServer.java",
				String.valueOf(licenseServerPort), dir.resolve("requests").toString()).inheritIO().start();
		try {
			// A successful connect shows the server is listening; the probe socket is closed at
			// once.
			pumpUntil(() -> {
				try (Socket probe = new Socket("localhost", licenseServerPort)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			});
			// The empty email is rejected by the dialog with a prompt; that request shell, found
			// through its Request button, is disposed before the second try.
			requestLicense(dir, "");
			pumpUntil(() -> showsText("Please enter the email address"));
			assertTrue(showsText("Please enter the email address"));
			button("Request").getShell().dispose();

			requestLicense(dir, "jane@example.org");
			pumpUntil(() -> showsText("No license can be issued for jane@example.org"));
			assertTrue(showsText("No license can be issued for jane@example.org"));
			// The server logs the request as name, email and outcome separated by tabs.
			assertTrue(Files.readString(dir.resolve("requests/requests.txt")).contains("Jane Doe\tjane@example.org\trefused"));
		} finally {
			// Waiting for the killed process ensures the port is free for the next test.
			server.destroyForcibly().waitFor();
		}
	}

	@Test
	void aLicenseRequestToTheStandInWhileItIsDownEndsInTheRequestErrorDialog(@TempDir Path dir) throws Exception {
		// Nothing listens on the port here, so the request fails and the error message names the
		// host and port.
		requestLicense(dir, "jane@example.org");
		pumpUntil(() -> showsText("A problem has occurred while trying to request the license key"));
		assertTrue(showsText("A problem has occurred while trying to request the license key from localhost:" + licenseServerPort));
	}
}
