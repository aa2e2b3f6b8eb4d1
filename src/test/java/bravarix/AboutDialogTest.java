/*
 * Each test gets a fresh context in a temporary directory and opens the main view over it; one
 * display is shared by all tests and disposed at the end. Help actions are fired through
 * MainWindowJobsTest.action. The About shell must show "version #build" in a Text and hold a
 * three-tab folder and a Reveal button. The license action must open a URI that names an existing
 * file.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help menu jobs of a main window made as the start makes it: its installation is the one the program runs from. */
class AboutDialogTest {
	@TempDir
	Path dir;
	private static Display display;
	private BravaRixView view;

	@BeforeAll
	static void createDisplay() {
		display = UiThread.createDisplay("AboutDialogTest");
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void openWindow() throws Exception {
		view = new BravaRixView(BravaRixFrameTest.createContext(dir, display), StandardCharsets.UTF_8);
		view.setVisible(true);
	}

	/**
	 * Walks the widget tree depth-first and adds each control, parents before children.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				collect(child, out);
	}

	@Test
	void helpAboutShowsTheInstalledBuildInItsTabsWithReveal() {
		// The property is set before the dialog is built and is not cleared, so it stays set for
		// later tests in the same JVM.
		System.setProperty("fileManager.command", "true");
		MainWindowJobsTest.action(view, "help-about").run();

		// The About shell is found by its title prefix; if several match, the last one in
		// getShells order is used.
		Shell about = null;
		for (Shell s : display.getShells())
			if (s.getText().startsWith("About"))
				about = s;
		assertNotNull(about);
		List<Control> controls = new ArrayList<>();
		collect(about, controls);
		// A version "1.2" with build 345 gives "1.2 #345".
		String expected = BuildInfo.getInstance().getVersion() + " #" + BuildInfo.getInstance().getBuildNumber();
		assertTrue(controls.stream().anyMatch(c -> c instanceof Text t && t.getText().equals(expected)), expected);
		CustomTabFolder tabs = (CustomTabFolder) controls.stream().filter(c -> c instanceof CustomTabFolder).findFirst().orElseThrow();
		assertEquals(3, tabs.getChildren().length, "Credits, Information, Licensee");
		// Text and tooltip are joined so that "Reveal" matches in either; a null tooltip joins as
		// "null" and does no harm.
		assertTrue(controls.stream().anyMatch(c -> c instanceof Button b && (b.getText() + b.getToolTipText()).contains("Reveal")));
	}

	@Test
	void helpLicenseAgreementOpensThePageOfTheInstallation() {
		List<String> opened = new ArrayList<>();
		// A recording BrowserLauncher replaces the real one, so nothing opens; doOpen returns the
		// list's add result, which is true.
		BrowserLauncher.setInstance(new BrowserLauncher() {
			@Override
			protected boolean doOpen(String url) {
				return opened.add(url);
			}
		});
		MainWindowJobsTest.action(view, "help-licenseAgreement").run();
		// The recorded URL is turned back into a path, and the URL itself is the failure message.
		assertTrue(Files.isRegularFile(Path.of(URI.create(opened.get(0)))), opened.get(0));
	}
}
