/*
 * Opens a URL by starting an external program asynchronously through the given ProcessRunner. A
 * configured browser.command takes precedence; otherwise Windows and macOS use their fixed
 * launchers, and other systems probe a list of candidate programs.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

import org.jetbrains.annotations.NotNull;

public final class DesktopUrlOpener extends BrowserLauncher {
	private static final StringProperty browserCommandProp = new @QPropDescS(key = "browser.command", needsRestart = false, desc = "The command used to open an URL in the web browser. The default depends on the used platform and installed applications.") StringProperty() {
	};
	private final ProcessRunner runner;

	public DesktopUrlOpener(@NotNull ProcessRunner runner) {
		this.runner = runner;
	}

	@Override
	public boolean doOpen(@NotNull String url) {
		String browserCommand = browserCommandProp.getNullableValue();
		if (browserCommand != null) {
			runAsync(this.runner, browserCommand, url);
			return true;
		} else if (Platform2.isWindows()) {
			runAsync(this.runner, "rundll32", "url.dll,FileProtocolHandler", url);
			return true;
		} else if (Platform2.isMac()) {
			runAsync(this.runner, "/usr/bin/open", url);
			return true;
		} else {
			// Candidates are probed in this order with a blocking "which" call, and the first one
			// found is used, so xdg-open wins whenever it is installed. browserCommand is still
			// null at this point, so it stays null if nothing is found.
			String[] commands = new String[]{"xdg-open",
											 "chromium",
											 "firefox",
											 "opera",
											 "konqueror",
											 "epiphany",
											 "mozilla",
											 "netscape"};

			for (String command : commands) {
				if (runAndWait("which", command)) {
					browserCommand = command;
					break;
				}
			}

			if (browserCommand == null) {
				log.error("Could not find web browser");
				return false;
			} else {
				runAsync(this.runner, browserCommand, url);
				return true;
			}
		}
	}
}
