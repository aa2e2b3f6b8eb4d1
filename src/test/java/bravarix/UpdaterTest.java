package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The updater program replaces an installation by the build that waits in the update cache.
 */
class UpdaterTest {
  @TempDir
  Path dir;

  private static String build(int number) {
    return "version=4.2.0\nbuildNumber=" + number + "\nbuildDate=2022-06-01\n";
  }

  private String sha(String content) throws Exception {
    final Path file = Files.writeString(Files.createTempFile(dir, "sha", ""), content);
    return UserBucket.shaOf(file);
  }

  @Test
  void updaterInstallsTheDownloadedBuild() throws Exception {
    UserIdentity.initialize("BravaRix", "BravaRix", "bravarix@vendor.example", "sales@vendor.example", "vendor", "vendor");
    Settings.setAppName("bravarix");
    final Path settings = Files.createDirectories(dir.resolve("settings"));
    final Path install = Files.createDirectories(dir.resolve("BravaRix").resolve("lib")).getParent();
    System.setProperty(Settings.getPropertyName("settings"), settings.toString());

    Files.writeString(install.resolve("build"), build(1));
    Files.writeString(install.resolve("lib/old.jar"), "old");
    Files.writeString(UserBucket.checksumsPath(install), sha(build(1)) + "\tbuild\n" + sha("old") + "\tlib/old.jar\n");

    final Path archive = UserBucket.getBuildArchive(UserBucket.getCacheFile(UserIdentity.getName(), UserIdentity.getApiUrl(), BuildInfo.getInstance().getMajorVersion()), 2);
    Files.createDirectories(archive.getParent());
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
      zip.putNextEntry(new ZipEntry(Manifest.ENTRY_NAME));
      zip.write(("start\tlib/new.jar\nfile\t" + sha(build(2)) + "\tbuild\nfile\t" + sha("new") + "\tlib/new.jar\n").getBytes());
      zip.putNextEntry(new ZipEntry("build." + sha(build(2))));
      zip.write(build(2).getBytes());
      zip.putNextEntry(new ZipEntry("new.jar." + sha("new")));
      zip.write("new".getBytes());
    }
    UserBucket.resolveLibraries(archive, UserBucket.getProductDirectory(UserIdentity.getName(), UserIdentity.getApiUrl()), new Properties());

    final Path updaterDir = Files.createDirectories(InstallationUpdater.getUpdaterDirectory(settings));
    final Path handle = Files.createFile(updaterDir.resolve("sy-handle"));
    assertTrue(new InstanceLock(settings.resolve("_lock_")).tryLock(true));
    final Process updater = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Dsettings=" + settings, "BravaRixUpdater",
        install.toString(), "2", handle.toString(), settings.toString())
        .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
    while (Files.exists(handle) && updater.isAlive()) {
      Thread.sleep(100);
    }
    Thread.sleep(5000);
    InstanceLock.releaseAll();
    assertTrue(updater.waitFor(2, TimeUnit.MINUTES));
    assertEquals(0, updater.exitValue(), Files.readString(dir.resolve("out.txt")));

    assertEquals(2, UserBucket.readInstallation(install).getBuildNumber());
    assertEquals("new", Files.readString(install.resolve("lib/new.jar")));
    assertFalse(Files.exists(install.resolve("lib/old.jar")));
    assertTrue(Files.isRegularFile(updaterDir.resolve("sy-success")));
  }
}
