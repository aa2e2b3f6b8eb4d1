/*
 * Exercises the update check, the report-only notice, the download into the update cache and a
 * start with a waiting build. All of them run against a local HTTP server started as a separate
 * Java process from stubs/UpdateServer.java. startServer picks a free port, writes a changelog, a
 * four-byte archive and build.properties into serverDir, and waits for the server's first output
 * line. It then points the updateCheck URLs and the settings directory at that port and at
 * configDir. The tests share the server, and each one that depends on the offer first calls
 * offerBuild, so none relies on what an earlier test left behind.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;
import com.miratra.bravarix.UpdateFactory;

/**
 * The update check against the update server's stand-in (stubs/UpdateServer.java).
 */
class UpdateCheckTest {
  /**
   * Static temporary directories are created once for the class, so notices and cache files
   * written by one test remain for later tests.
   */
  @TempDir
  static Path serverDir;
  @TempDir
  static Path configDir;
  static Process server;
  static int port;
  static Display display;

  /**
   * A SettingsFile in the given directory whose callback does nothing; request uses only its proxy
   * child node for the AuthContext.
   */
  private static final class TestSettings extends SettingsFile {
    TestSettings(Path dir) {
      super(dir.resolve("settings.yml"), () -> {
      }, new java.util.HashSet<>());
    }
  }

  /** Records what the check found. */
  private static final class Recorder extends NoOpUpdateListener {
    /**
     * Filled with "version <build> <name>", "error <text>" and "done". check stops pumping once
     * the first entry appears and returns this same list.
     */
    final List<String> events = new ArrayList<>();

    @Override
    public void onVersion(ProductVersion productVersion) {
      events.add("version " + productVersion.getBuild() + " " + productVersion.getName());
    }

    @Override
    public void onError(String text, IOException e) {
      events.add("error " + text);
    }

    @Override
    public void buildRuleNames() {
      events.add("done");
    }
  }

  /** Records what the update engine tells the notifier. */
  private static final class RecordingNotifier implements UpdateNotifier {
    /**
     * A synchronized list, since the engine may report from a thread other than the test's.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * isEnabled and isCheckDue always answer true, so the notifier never holds back a check. Only
     * download start, download completion and fetch problems are recorded.
     */
    public boolean isEnabled() { return true; }
    public boolean isCheckDue(String version, Date releaseDate) { return true; }
    public void startDownload(String version, int build) { events.add("start " + build); }
    public void onDownloadProgress(String version, int done, int total) { }
    public void downloadUpdate(String version, String description, int build, boolean local) { events.add("downloaded " + build); }
    public void notifyVersionUpgradeRequired(String version, String description, int build) { }
    public void onFetchProblem(FetchProblem problem, String title, String details) { events.add("problem " + problem); }
    public void showNotification(int level, String title, String text, String errorText, Runnable onClick, UpdatePrefs updatePrefs) { }
    public void showDialog(String title, String text, String products, String location, String signatureError, UpdatePrefs updatePrefs) { }
    public void showWarning(String text, String tip, String title, String signatureError, UpdatePrefs updatePrefs) { }
    public void showSurvey(Survey survey, UpdatePrefs updatePrefs) { }
  }

  @BeforeAll
  static void startServer() throws Exception {
    display = UiThread.createDisplay("UpdateCheckTest");
    UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
    // Binding port 0 lets the system choose a free port. The socket is closed at once so that the
    // server process can bind the same port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Files.writeString(serverDir.resolve("changelog.txt"), "9.9: faster blame\n");
    Files.write(serverDir.resolve("bravarix-9.9.zip"), new byte[]{1, 2, 3, 4});
    offerBuild(99999);
    // Runs the server as a single-file source program with the JDK that runs the tests, passing
    // the port and the served directory. Its error output is merged into the stream read below.
    server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/UpdateServer.java",
        String.valueOf(port), serverDir.toString()).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
    // Blocks until the server prints its first line, so requests are sent only after it has
    // reported its offer.
    assertTrue(out.readLine().startsWith("UpdateServer offering"));
    // The update URLs are read from these properties, which sends the checks in this class to the
    // local server.
    System.setProperty("updateCheck.url", "http://localhost:" + port + "/bravarix/autoupdate");
    System.setProperty("updateCheck.latestBuildUrl", "http://localhost:" + port + "/updates/bravarix/latest-release");
    System.setProperty("updateCheck.baseUrl", "http://localhost:" + port + "/bravarix");
    // The settings directory goes to configDir, so the update cache and the notices land there.
    System.setProperty(Settings.getPropertyName("settings"), configDir.toString());
  }

  @AfterAll
  static void stopServer() {
    server.destroy();
    display.dispose();
  }

  private static void offerBuild(int build) throws IOException {
    // Rewrites the whole file. Only the build number changes; the version stays 9.9 and the
    // archive stays bravarix-9.9.zip.
    Files.writeString(serverDir.resolve("build.properties"), "product=bravarix\nbuild=" + build + "\nversion=9.9\nfile=bravarix-9.9.zip\n");
  }

  /**
   * Builds a request for the current build with edition "free", one capability, user "u1" and the
   * given preferences. The proxy auth comes from a fresh TestSettings in configDir.
   * MalformedURLException is rethrown unchecked, so callers need no throws clause.
   */
  private static CheckRequest request(UpdatePrefs prefs) {
    final TestSettings settings = new TestSettings(configDir);
    try {
      return new CheckRequest(new URL(UpdateChecker.getUpdateCheckUrl("https://www.vendor.example/bravarix/autoupdate?")), BuildInfo.getInstance(),
          "free", Set.of("update-check-v2"), "u1", "BravaRix", prefs, new AuthContext(settings.settings.ensureChild("proxy")), "checking",
          new IndexPair<>("", ""));
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  private static List<String> check(CheckRequest request) {
    final Recorder recorder = new Recorder();
    // The loop dispatches SWT events and sleeps while none are queued. It stops when the recorder
    // has an event or after 5000 ms; a timeout returns the empty list, which the assertion then
    // shows.
    UpdateCheck.create(true, Connections.defaultPolicy, new HttpContext(null, null), Map.of(), recorder, request, null).run();
    final long end = System.currentTimeMillis() + 5000;
    while (recorder.events.isEmpty() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return recorder.events;
  }

  /** An automatic check, as the program makes it, of a user who wants new versions reported only; returns the notices it leaves. */
  private static List<NotificationItem> reportingCheck(NotificationManager notices) {
    final UpdatePrefs prefs = new UpdatePrefs();
    prefs.setMode(CheckMode.REPORT);
    // Uses REPORT mode, with Runnable::run as both executors, so the check runs on the calling
    // thread. The loop below drains queued UI events before the notices are read.
    UpdateFactory.createUpdater(notices, Runnable::run, null, request(prefs), new ClientInfo("", null), new UsageState())
        .checkAndFetch(Runnable::run, new HttpContext(null, null), Map.of());
    while (display.readAndDispatch()) {
    }
    return notices.getItems(null);
  }

  @Test
  void noticeLinksTheChangelogRemindLaterAsksAgainAndSkipThisVersionIsRemembered() throws Exception {
    offerBuild(99999);
    // Notices are kept through PluginSettings in noticesDir. The fresh NotificationManagers below
    // reload them from there, so choices made earlier in the test carry over.
    final Path noticesDir = Files.createDirectories(configDir.resolve("notices"));
    final NotificationManager notices = new NotificationManager(PluginSettings.load(noticesDir, () -> {}, new HashSet<>()));
    final NotificationItem notice = reportingCheck(notices).get(0);
    assertEquals("A new version of BravaRix is available.", notice.getText());
    final List<String> opened = new ArrayList<>();
    // Replaces the global launcher; doOpen records the URL and returns true, the result of
    // List.add.
    BrowserLauncher.setInstance(new BrowserLauncher() {
      @Override
      protected boolean doOpen(String url) {
        return opened.add(url);
      }
    });
    notice.executeCommand(NotificationItem.toCommandKey("changes"));
    // Fetches the opened URL from the server, and its content must equal changelog.txt byte for
    // byte.
    assertEquals("9.9: faster blame\n", new String(new URL(opened.get(0)).openStream().readAllBytes(), StandardCharsets.UTF_8));
    notice.executeCommand("remind-later");
    assertTrue(notices.getItems(null).isEmpty());

    // Remind later removed the notice, yet a new check raises it again. Never-again is then
    // stored, so a reloaded manager shows nothing for build 99999.
    reportingCheck(notices).get(0).executeCommand("never-again");
    assertTrue(reportingCheck(new NotificationManager(PluginSettings.load(noticesDir, () -> {}, new HashSet<>()))).isEmpty());
    // Build 100000 is not covered by the stored skip, so exactly one notice appears again.
    offerBuild(100000);
    assertEquals(1, reportingCheck(new NotificationManager(PluginSettings.load(noticesDir, () -> {}, new HashSet<>()))).size());
  }

  @Test
  void olderBuildFindsTheServersNewerVersion() throws Exception {
    offerBuild(99999);
    // The offered build 99999 is newer than the current build, so the version event comes first
    // and "done" follows it.
    assertEquals(List.of("version 99999 9.9", "done"), check(request(new UpdatePrefs())));
  }

  @Test
  void sameBuildFindsNothingNewer() throws Exception {
    // Offering the current build number yields only "done".
    offerBuild(BuildInfo.getInstance().getBuildNumber());
    assertEquals(List.of("done"), check(request(new UpdatePrefs())));
  }

  @Test
  void serverDownGivesTheConnectMessage() throws Exception {
    final String url = System.getProperty("updateCheck.url");
    // Nothing listens on port 1. The message names only the scheme and host, and finally restores
    // the shared URL for the other tests.
    System.setProperty("updateCheck.url", "http://localhost:1/bravarix/autoupdate");
    try {
      assertEquals(List.of("error Failed to connect to 'http://localhost'."), check(request(new UpdatePrefs())));
    } finally {
      System.setProperty("updateCheck.url", url);
    }
  }

  @Test
  void switchedOffCheckDoesNotRun() {
    final UpdatePrefs prefs = new UpdatePrefs();
    // In NONE mode the executor given to checkAndFetch only counts the tasks it receives; zero
    // means no check was even scheduled.
    prefs.setMode(CheckMode.NONE);
    final CheckRequest request = request(prefs);
    final AtomicInteger started = new AtomicInteger();
    final UpdateChecker checker = new UpdateChecker(new RecordingNotifier(), request, null,
        new UpdateContext(null, BuildInfo.getInstance(), prefs, request.getAuth(), new ClientInfoAdapter(null), Runnable::run), Runnable::run, "http://localhost:1/");
    checker.checkAndFetch(task -> started.incrementAndGet(), new HttpContext(null, null), Map.of());
    assertEquals(0, started.get());
  }

  @Test
  void downloadPutsTheBuildIntoTheUpdateCacheForTheNextStart() throws Exception {
    offerBuild(99999);
    final UpdatePrefs prefs = new UpdatePrefs();
    final CheckRequest request = request(prefs);
    final RecordingNotifier notifier = new RecordingNotifier();
    // The latest-build URL is passed directly, and runUpgradeCheck(true, ...) downloads. The
    // notifier must see a start and then a completion for 99999, and the cache file must hold the
    // served four bytes.
    final UpdateChecker checker = new UpdateChecker(notifier, request, null,
        new UpdateContext(null, BuildInfo.getInstance(), prefs, request.getAuth(), new ClientInfoAdapter(null), Runnable::run), Runnable::run,
        "http://localhost:" + port + "/updates/bravarix/latest-release");
    checker.runUpgradeCheck(true, new HttpContext(null, null));

    assertEquals(List.of("start 99999", "downloaded 99999"), notifier.events);
    final PendingUpgrade pending = checker.getUpgradeSource();
    assertNotNull(pending.getCandidate());
    assertEquals(99999, pending.getCandidate().buildNumber);
    assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(configDir.resolve("update-cache/4.2/build-99999.zip")));

    // cancel drops the pending candidate, so getCandidate returns null afterwards.
    pending.cancel();
    assertNull(pending.getCandidate());
  }

  /** The next start, unlicensed, as BravaRixStarter.runWithUpdateCheck asks: told the waiting build can't be installed, it goes on. */
  @Test
  void startWithAWaitingBuildSaysItCantBeInstalledAndGoesOn() throws Exception {
    // A one-byte archive for the build one above the current build is placed in the cache.
    // scheduleUpgrade must answer false. The loop then dispatches events for up to 10 seconds
    // until a shell with the expected title opens, and finally cancels the pending upgrade so the
    // cache file does not affect later tests.
    final int build = BuildInfo.getInstance().getBuildNumber() + 1;
    Files.write(Files.createDirectories(configDir.resolve("update-cache/4.2")).resolve("build-" + build + ".zip"), new byte[]{1});
    final AppContext context = BravaRixFrameTest.createContext(configDir, display);
    try {
      assertFalse(new InstallationUpdater(context.getProcessRunner()).scheduleUpgrade(context.getUpdater().getUpgradeSource(), () -> {
      }, BuildInfo.getInstance(), context.getCallback().getLicense(), context.getConfig().getUpdateCheck(), UiThread.getActionContext().getParent()));
      final long end = System.currentTimeMillis() + 10_000;
      while (Arrays.stream(display.getShells()).noneMatch(shell -> shell.getText().equals("Build " + build + " can't be installed."))) {
        assertTrue(System.currentTimeMillis() < end, "the start says the build can't be installed");
        display.readAndDispatch();
      }
    } finally {
      context.getUpdater().getUpgradeSource().cancel();
    }
  }
}
