/*
 * Each test starts a separate Java process that runs the report server source on a free port and
 * stores uploads in the store folder. It then installs the bug file writer and the bug reporter
 * against that port and makes an uncaught exception happen. Helpers find the dialog by its title,
 * or by the failure text in any label, and walk widget trees depth first. The event loop is pumped
 * against a deadline, after which the stored uploads and the local bug file are inspected.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.BugReporter;

/**
 * An uncaught exception opens the bug report dialog; its "Report Bug" button sends the reply-to
 * address, the comment and the bug file to the report server's stand-in (stubs/ReportServer.java).
 * With the stand-in down the dialog stays open with its email link.
 */
class BugReportTest {
	@TempDir
	Path store;
	@TempDir
	Path configDir;
	private Process server;
	private Display display;
	private int port;

	/**
	 * Gives up after 20 seconds without failing; the caller's assertions decide the outcome.
	 */
	private static void pumpUntil(Display display, BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}

	/**
	 * Adds the control before its children, depth first, so a dialog's whole widget tree ends up
	 * in one list.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	private static Shell dialog(Display display) {
		for (Shell s : display.getShells())
			if (!s.isDisposed() && s.isVisible() && "Internal Error".equals(s.getText()))
				return s;
		return null;
	}

	/**
	 * Looks only at Label and StyledText text; other controls count as empty text and never match.
	 */
	private static Shell error(Display display) {
		for (Shell s : display.getShells()) {
			final List<Control> controls = new ArrayList<>();
			collect(s, controls);
			for (Control c : controls)
				if (!s.isDisposed() && s.isVisible() && (c instanceof Label ? ((Label) c).getText() : c instanceof StyledText ? ((StyledText) c).getText() : "").contains("Sending the bug report has failed."))
					return s;
		}
		return null;
	}

	private List<Path> stored() throws Exception {
		try (Stream<Path> files = Files.list(store)) {
			return files.collect(Collectors.toList());
		}
	}

	@BeforeAll
	static void identify() {
		// Set once for the class; the failed-upload test compares the dialog's email link with the
		// support contact given here.
		UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
	}

	@BeforeEach
	void start() throws Exception {
		// Binding port 0 picks a free port, and closing the socket right away leaves the port for
		// the server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs the source file with this JVM's own java launcher, passing the port and the store
		// folder; stderr is merged so the first line can be read from stdout.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ReportServer.java",
				String.valueOf(port), store.toString()).redirectErrorStream(true).start();
		display = UiThread.createDisplay("BugReportTest");
		// Blocks until the server prints its first line, so no upload is tried before the server
		// has started.
		assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine().startsWith("ReportServer"));
		BugFileWriter.install(configDir, new LogConfig(configDir.resolve("logger.properties"), configDir.resolve("log.txt")),
				ErrorDetailExtractor.DEFAULT, AdditionalFieldsProvider.EMPTY);
		// Reports go to the local server on the chosen port, and each report task runs on a new
		// thread.
		BugReporter.install("1.0", 7, "http://localhost:" + port + "/api/bugreport/bravarix", null, runnable -> new Thread(runnable).start(), false);
	}

	@AfterEach
	void stop() {
		server.destroy();
		display.dispose();
	}

	private Shell sendFromDialog() {
		// The thread dies with an uncaught exception; the dialog opens asynchronously, which is
		// why the event loop is pumped next.
		new Thread(() -> {
			throw new IllegalStateException("broken pack");
		}).start();
		pumpUntil(display, () -> dialog(display) != null);
		final Shell dialog = dialog(display);
		assertNotNull(dialog);

		final List<Control> controls = new ArrayList<>();
		collect(dialog, controls);
		Button send = null;
		for (Control c : controls) {
			// The multi-line field is the comment and must be editable; any other Text is taken as
			// the reply address field.
			if (c instanceof Text && (c.getStyle() & SWT.MULTI) != 0) {
				assertTrue(((Text) c).getEditable());
				((Text) c).setText("opened a file");
			}
			else if (c instanceof Text)
				((Text) c).setText("user@example.com");
			else if (c instanceof Button && "Report Bug".equals(((Button) c).getText()))
				send = (Button) c;
		}
		assertNotNull(send);
		// Fires the button's selection listeners directly instead of making a real click.
		send.notifyListeners(SWT.Selection, new Event());
		return dialog;
	}

	@Test
	void uncaughtExceptionIsReportedThroughTheDialog() throws Exception {
		final Shell dialog = sendFromDialog();
		// A successful send shows up as the dialog closing.
		pumpUntil(display, dialog::isDisposed);
		assertTrue(dialog.isDisposed());

		final List<Path> files = stored();
		assertEquals(1, files.size());
		assertTrue(files.get(0).getFileName().toString().startsWith("bugreport-"));
		final Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(files.get(0)))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertTrue(entries.get("header.txt").contains("email=user@example.com"), entries.get("header.txt"));
		assertTrue(entries.get("header.txt").contains("COMMENT\nopened a file"), entries.get("header.txt"));
		assertTrue(entries.get("bug.txt").contains("java.lang.IllegalStateException\n\tat bravarix.BugReportTest"), entries.get("bug.txt"));
		// The reply address is also remembered in a file in the config folder.
		assertEquals("user@example.com", Files.readString(configDir.resolve("bugreport-email.txt")));
	}

	@Test
	void failedUploadKeepsTheDialogOpenWithTheEmailLink() throws Exception {
		// The server is stopped and waited for first, so the upload cannot reach it.
		server.destroy();
		server.waitFor();
		final Shell dialog = sendFromDialog();
		pumpUntil(display, () -> error(display) != null);
		assertNotNull(error(display));
		assertFalse(dialog.isDisposed());

		final List<Control> controls = new ArrayList<>();
		collect(dialog, controls);
		String email = null;
		for (Control c : controls)
			if (c instanceof Button && "Report Bug".equals(((Button) c).getText()))
				assertTrue(c.isEnabled());
			else if (c instanceof StyledText)
				for (StyleRange r : ((StyledText) c).getStyleRanges())
					if ("email".equals(r.data))
						email = ((StyledText) c).getTextRange(r.start, r.length);
		assertEquals(UserIdentity.getSupportContact(), email);
	}

	@Test
	void exceptionInBackgroundJobWritesBugFileAndSendsItsFootprint() throws Exception {
		// The footprint settings from CrashFootprintTest point at the same server port, so the
		// footprint lands in the store folder.
		BugFileWriter.setConfig(CrashFootprintTest.settings(port));
		DebugFlags.debug = true; // the Debug menu offers the action only then
		try {
			new ThreadedExceptionTest(new CrashFootprintTest.Choice(false)).run();
			pumpUntil(display, () -> dialog(display) != null);
		} finally {
			// Restored in finally so that a failure cannot leave debug mode on for later tests.
			DebugFlags.debug = false;
		}
		assertNotNull(dialog(display));

		final List<Path> files = stored();
		assertEquals(1, files.size());
		// The server receives only the footprint, prefixed bugstat-, which holds the thread name,
		// the exception class name and the machine name.
		assertTrue(files.get(0).getFileName().toString().startsWith("bugstat-"));
		final String footprint = Files.readString(files.get(0));
		assertTrue(footprint.contains("thread=bravarix.ThrowingThread\n"), footprint);
		assertTrue(footprint.contains("bravarix.WrappedTestException"), footprint);
		assertTrue(footprint.contains("machine=test-machine"), footprint);
		// The full bug file stays local as a bug- zip in the config folder; orElseThrow fails the
		// test if there is none.
		try (Stream<Path> bugFiles = Files.list(configDir).filter(p -> p.getFileName().toString().startsWith("bug-"));
				ZipInputStream zip = new ZipInputStream(Files.newInputStream(bugFiles.findFirst().orElseThrow()))) {
			assertEquals("bug.txt", zip.getNextEntry().getName());
			assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("Caused by: java.lang.InternalError"));
		}
	}
}
