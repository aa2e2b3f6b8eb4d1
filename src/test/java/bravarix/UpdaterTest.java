/*
 * Runs BravaRixUpdater in a separate JVM against a temporary installation of build 1, then checks
 * the installation and what the next start reports. installBuild1 writes the build file, an old
 * jar and their checksum list, derives where the cache archive for build 2 lives, and creates the
 * updater directory with sy-failed and sy-handle files. runUpdater holds the program's lock as the
 * running program would, and releases it when the updater sends the exit command to the
 * BlameServer. nextStart installs the log writer and lets InstallationUpdater.finishPreviousUpdate
 * read the outcome from the updater directory.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.ApplicationPaths;

/**
 * The updater program replaces an installation by the build that waits in the update cache.
 */
class UpdaterTest {
  @TempDir
  Path dir;
  private Path settings;
  private Path install;
  private Path updaterDir;
  private Path handle;
  private Path archive;

  /**
   * Build file text in which only the build number varies; the tests hash this same text, so the
   * checksums match the files.
   */
  private static String build(int number) {
    return "version=4.2.0\nbuildNumber=" + number + "\nbuildDate=2022-06-01\n";
  }

  /**
   * Writes the content to a temporary file in dir, since shaOf takes a path.
   */
  private String sha(String content) throws Exception {
    final Path file = Files.writeString(Files.createTempFile(dir, "sha", ""), content);
    return UserBucket.shaOf(file);
  }

  @BeforeAll
  static void identify() {
    UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
    Settings.setAppName("bravarix");
  }

  /** An installation of build 1, and the updater folder as the program prepares it before it starts the updater. */
  @BeforeEach
  void installBuild1() throws Exception {
    settings = Files.createDirectories(dir.resolve("settings"));
    install = Files.createDirectories(dir.resolve("BravaRix").resolve("lib")).getParent();
    // Sets the settings directory for this JVM; the updater gets the same directory through
    // -Dsettings and its last argument.
    System.setProperty(Settings.getPropertyName("settings"), settings.toString());

    Files.writeString(install.resolve("build"), build(1));
    Files.writeString(install.resolve("lib/old.jar"), "old");
    // One line per file: the hash, a tab, then the path relative to the installation.
    Files.writeString(UserBucket.checksumsPath(install), sha(build(1)) + "\tbuild\n" + sha("old") + "\tlib/old.jar\n");

    // The archive for build 2 sits next to the user's cache file for the current major version;
    // its parent directory is created so the tests can write it.
    archive = UserBucket.getBuildArchive(UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), BuildInfo.getInstance().getMajorVersion()), 2);
    Files.createDirectories(archive.getParent());
    updaterDir = Files.createDirectories(InstallationUpdater.getUpdaterDirectory(settings));
    Files.createFile(updaterDir.resolve("sy-failed"));
    handle = Files.createFile(updaterDir.resolve("sy-handle"));
  }

  /** Runs BravaRixUpdater while this test, as the running program, holds the program's lock until the updater asks it to exit; returns its exit code. */
  private int runUpdater(String... args) throws Exception {
    final List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Dsettings=" + settings, "BravaRixUpdater"));
    command.addAll(List.of(args));
    // Must succeed, because this process plays the running program that the updater waits on.
    assertTrue(new InstanceLock(settings.resolve("_lock_")).tryLock(true));
    final CountDownLatch exitAsked = new CountDownLatch(1);
    // The "exit" handler releases every lock this JVM holds, signals the latch and answers "ok".
    BlameServer.startServer(ApplicationPaths.create(settings, settings, install), runnable -> new Thread(runnable).start()).addCommand(new ServerCommandHandler() {
      public String getName() {
        return "exit";
      }

      public List handle(SocketChannel channel, InputStream inputStream) {
        InstanceLock.releaseAll();
        exitAsked.countDown();
        return List.of("ok");
      }
    });
    // Output goes to out.txt, which the assertions show when an exit code is wrong.
    final Process updater = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
    // Waits up to a minute for the exit request and then up to two more minutes for the updater to
    // finish.
    assertTrue(exitAsked.await(1, TimeUnit.MINUTES), "the updater asks the running program to exit");
    assertTrue(updater.waitFor(2, TimeUnit.MINUTES));
    return updater.exitValue();
  }

  /** The next start of the program: its log, then the updater's result. */
  private Boolean nextStart() throws IOException {
    BugFileWriter.install(settings, new LogConfig(settings.resolve("logger.properties"), settings.resolve("log.txt")),
        ErrorDetailExtractor.DEFAULT, AdditionalFieldsProvider.EMPTY);
    return InstallationUpdater.finishPreviousUpdate(settings.resolve("updater-log.txt"), updaterDir);
  }

  @Test
  void updaterInstallsTheDownloadedBuild() throws Exception {
    // Builds build 2's archive. The manifest entry has a start line and one file line per file
    // (hash, tab, path), and each file is stored under its name plus its hash.
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
      zip.putNextEntry(new ZipEntry(Manifest.ENTRY_NAME));
      zip.write(("start\tlib/new.jar\nfile\t" + sha(build(2)) + "\tbuild\nfile\t" + sha("new") + "\tlib/new.jar\n").getBytes());
      zip.putNextEntry(new ZipEntry("build." + sha(build(2))));
      zip.write(build(2).getBytes());
      zip.putNextEntry(new ZipEntry("new.jar." + sha("new")));
      zip.write("new".getBytes());
    }
    UserBucket.resolveLibraries(archive, UserBucket.getProductDirectory(UserIdentity.getName(), UserIdentity.getApiUrl()), new Properties());

    assertEquals(0, runUpdater(install.toString(), "2", handle.toString(), settings.toString()), Files.readString(dir.resolve("out.txt")));

    assertEquals(2, UserBucket.readInstallation(install).getBuildNumber());
    assertEquals("new", Files.readString(install.resolve("lib/new.jar")));
    // old.jar is not listed in the new manifest, so the update removes it.
    assertFalse(Files.exists(install.resolve("lib/old.jar")));
    assertTrue(Files.isRegularFile(updaterDir.resolve("sy-success")));

    // The next start reports TRUE, and the updater's own log records the start of the update.
    assertEquals(Boolean.TRUE, nextStart());
    assertTrue(Files.readString(settings.resolve("updater-log.txt")).contains("Starting update."));
  }

  @Test
  void damagedArchiveKeepsTheOldInstallationAndTheNextStartReportsIt() throws Exception {
    // Seven bytes that do not form a complete archive. The updater exits with 22, leaves build 1
    // intact, and the next start returns FALSE and logs the damaged cache.
    Files.write(archive, new byte[]{'P', 'K', 3, 4, 1, 2, 3});

    assertEquals(22, runUpdater(install.toString(), "2", handle.toString(), settings.toString()), Files.readString(dir.resolve("out.txt")));

    assertEquals(1, UserBucket.readInstallation(install).getBuildNumber());
    assertEquals("old", Files.readString(install.resolve("lib/old.jar")));
    assertEquals(Boolean.FALSE, nextStart());
    assertTrue(Files.readString(settings.resolve("log.txt")).contains("UPDATER2: local update cache damaged"), Files.readString(settings.resolve("log.txt")));
  }

  @Test
  void wrongArgumentsExitWith20() throws Exception {
    // Passes only two arguments and no settings property; the updater is expected to exit with 20
    // and print the arguments it got.
    final Process updater = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "BravaRixUpdater", install.toString(), "2").redirectErrorStream(true).start();
    final String out = new String(updater.getInputStream().readAllBytes());
    assertTrue(updater.waitFor(1, TimeUnit.MINUTES));
    assertEquals(20, updater.exitValue(), out);
    assertTrue(out.contains("Invalid arguments: [" + install + ", 2]"), out);
  }
}
