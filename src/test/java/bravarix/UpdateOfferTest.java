/*
 * Starts a local update server for each check and runs a check for updates that the user starts.
 * check picks a free port and writes a changelog, a three-byte archive and build.properties
 * offering the given build, then starts stubs/UpdateServer.java and waits for its first output
 * line. It sets the update URLs and builds a checker whose ProcessRunner starts each task on a new
 * thread. It then dispatches SWT events and gathers the texts of every shell except its own until
 * the awaited text appears or 20 seconds pass. The finally block stops the server and disposes all
 * shells.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.UpdateFactory;

/**
 * A check for updates that the user starts shows the build that the update server's stand-in offers.
 */
class UpdateOfferTest {
  /**
   * An instance field, so each test gets a fresh directory for server files, settings and notices.
   */
  @TempDir
  Path dir;
  static Display display;

  @BeforeAll
  static void start() {
    display = UiThread.createDisplay("UpdateOfferTest");
    UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
  }

  @AfterAll
  static void stop() {
    display.dispose();
  }

  /**
   * Walks a control tree depth first and appends one line per Label or StyledText. It descends
   * into composites, and a Shell is one, and skips every other control.
   */
  private static void collect(Control control, StringBuilder texts) {
    if (control instanceof Label label) {
      texts.append(label.getText()).append('\n');
    } else if (control instanceof StyledText text) {
      texts.append(text.getText()).append('\n');
    } else if (control instanceof Composite composite) {
      for (Control child : composite.getChildren()) {
        collect(child, texts);
      }
    }
  }

  /** A check for updates that the user starts while the server offers the given build; returns the texts of the windows it opens. */
  private String check(int offeredBuild, String awaited) throws Exception {
    final int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Files.writeString(dir.resolve("changelog.txt"), "9.9: faster blame\n");
    Files.write(dir.resolve("bravarix-9.9.zip"), new byte[]{1, 2, 3});
    Files.writeString(dir.resolve("build.properties"), "product=bravarix\nbuild=" + offeredBuild + "\nversion=9.9\nfile=bravarix-9.9.zip\n");
    final Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/UpdateServer.java",
        String.valueOf(port), dir.toString()).redirectErrorStream(true).start();
    try {
      assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine().startsWith("UpdateServer offering"));
      System.setProperty("updateCheck.url", "http://localhost:" + port + "/bravarix/autoupdate");
      System.setProperty("updateCheck.baseUrl", "http://localhost:" + port + "/bravarix");
      // Settings for the proxy auth are kept in a settings subdirectory of dir.
      final SettingsFile settings = new SettingsFile(Files.createDirectories(dir.resolve("settings")).resolve("settings.yml"), () -> {
      }, new java.util.HashSet<>()) {
      };
      final CheckRequest request = new CheckRequest(new URL(UpdateChecker.getUpdateCheckUrl("https://www.vendor.example/bravarix/autoupdate?")),
          BuildInfo.getInstance(), "free", Set.of("update-check-v2"), "u1", "BravaRix", new UpdatePrefs(),
          new AuthContext(settings.settings.ensureChild("proxy")), "checking", new IndexPair<>("", ""));
      // Each task runs on its own thread, so the check works off the UI thread and its windows
      // show up only through the dispatching below.
      final ProcessRunner runner = runnable -> new Thread(runnable).start();
      final UpdateChecker checker = UpdateFactory.createUpdater(new NotificationManager(PluginSettings.load(dir, () -> {}, new HashSet<>())), runner, null, request, new ClientInfo("", null), new UsageState());
      final Shell shell = new Shell(display);
      // The shell bound here is left out of the scan, so only windows opened by the check are
      // read.
      checker.checkForUpdate(new HttpContext(null, null), UiThread.getContextFactory().bindShell(shell));

      final StringBuilder texts = new StringBuilder();
      final long end = System.currentTimeMillis() + 20000;
      // texts is rebuilt on each pass, so it holds only the windows open now.
      while (texts.indexOf(awaited) < 0 && System.currentTimeMillis() < end) {
        if (!display.readAndDispatch()) {
          // The empty 100 ms timer wakes sleep, so the loop rechecks the shells and the deadline
          // at least that often even when no events arrive.
          display.timerExec(100, () -> {
          });
          display.sleep();
        }
        texts.setLength(0);
        for (Shell open : display.getShells()) {
          if (open != shell) {
            collect(open, texts);
          }
        }
      }
      return texts.toString();
    } finally {
      server.destroy();
      // Disposes every open shell, including dialogs the check left open, so the next test starts
      // with none.
      for (Shell open : display.getShells()) {
        open.dispose();
      }
    }
  }

  @Test
  void checkShowsTheOfferedBuild() throws Exception {
    // 9.9 is the version written to build.properties, and it appears once the offer window shows.
    final String texts = check(99999, "9.9");
    assertTrue(texts.contains("9.9"), texts);
  }

  @Test
  void checkWithTheServersBuildSaysItIsUpToDate() throws Exception {
    // The loop waits for "up to date", but the assertion demands the full sentence.
    final String texts = check(BuildInfo.getInstance().getBuildNumber(), "up to date");
    assertTrue(texts.contains("You are using the latest version."), texts);
  }
}
