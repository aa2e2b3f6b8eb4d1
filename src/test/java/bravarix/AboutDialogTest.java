package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationRestarter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AboutDialogTest {
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				collect(child, out);
	}

	@Test
	void helpAboutShowsTheRunningVersionAndTheOneInstalled(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("build"), "version=4.2.0\nbuildNumber=42001\nbuildDate=2022-05-01\n");
		Display display = UiThread.createDisplay("AboutDialogTest");
		try {
			Shell parent = new Shell(display);
			ActionContext context = new ShellTracker().bindShell(parent);
			ApplicationPaths paths = ApplicationPaths.create(dir, dir, dir);
			LicenseInfo license = LicenseInfo.create(dir, "license", LicenseProvider.NONE);
			license.setDirectory(dir);
			license.loadLicense();
			ApplicationRestarter restarter = new ApplicationRestarter(paths, null, 0) {
				@Override
				protected Path findLauncher(Path searchRoot) {
					return null;
				}
			};
			RegisterLauncher launcher = new RegisterLauncher(license, new AuthContext(ConfigSection.createRoot().ensureChild("proxy")),
					new ClientInfo("proxyPassword", null), restarter, Runnable::run, afterExit -> { });
			new AboutAction(new Actions(true, paths, launcher, Runnable::run), context).run();

			Shell about = null;
			for (Shell s : parent.getShells())
				if (s.getText().startsWith("About"))
					about = s;
			assertNotNull(about);
			List<Control> controls = new ArrayList<>();
			collect(about, controls);
			String expected = BuildInfo.getInstance().getVersion() + " #" + BuildInfo.getInstance().getBuildNumber() + ", installed: #42001";
			Text version = (Text) controls.stream().filter(c -> c instanceof Text t && t.getText().equals(expected)).findFirst().orElse(null);
			assertNotNull(version, expected);
			CustomTabFolder tabs = (CustomTabFolder) controls.stream().filter(c -> c instanceof CustomTabFolder).findFirst().orElseThrow();
			assertEquals(3, tabs.getChildren().length, "Credits, Information, Licensee");
			List<Control> information = new ArrayList<>();
			collect(tabs.getChildren()[1], information);
			assertTrue(information.contains(version));
		} finally {
			display.dispose();
		}
	}
}
