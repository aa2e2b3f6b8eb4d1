/*
 * Checks that FileRevealer hands the folder of a file to the command named by the
 * fileManager.command system property, and that it reports a failing command through onError. It
 * also checks that BrowserLauncher passes a link to the command named by browser.command. Each
 * test writes a shell script that writes its first argument to a log file, points the property at
 * that script, and polls for the log. The property is cleared in finally so that later tests see
 * the default. The script and its permissions need a POSIX system with /bin/sh.
 */
package com.miratra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravarix.BrowserLauncher;

class FileRevealerTest {
  /**
   * Collects the path of each failed reveal so the test can assert which calls failed.
   */
  static final class Recorder extends FileRevealer {
    final List<Path> failed = new ArrayList<>();

    @Override
    protected void onError(IOException exception, Path path) {
      failed.add(path);
    }
  }

  static Path opener(Path dir, Path log) throws IOException {
    Path opener = dir.resolve("opener.sh");
    // The log path is single-quoted inside the script, and $1 is the argument the opener is called
    // with.
    Files.writeString(opener, "#!/bin/sh\necho \"$1\" > '" + log + "'\n");
    // Owner read, write and execute, so the script can be started directly as a command.
    Files.setPosixFilePermissions(opener, PosixFilePermissions.fromString("rwx------"));
    return opener;
  }

  static String awaitOpened(Path log) throws Exception {
    // If the log does not appear within 10 seconds, readString throws NoSuchFileException and the
    // test fails.
    long deadline = System.currentTimeMillis() + 10000;
    while (!Files.exists(log) && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    // The shell redirect creates the file before echo writes to it, so a short wait after the file
    // appears avoids reading it empty.
    Thread.sleep(100);
    return Files.readString(log).trim();
  }

  @Test
  void handsTheFolderOfTheFileToTheFileManager(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("opened.txt");
    Path opener = opener(dir, log);
    Path file = Files.writeString(Files.createDirectories(dir.resolve("reports")).resolve("bug.txt"), "x");
    System.setProperty("fileManager.command", opener.toString());
    try {
      Recorder revealer = new Recorder();
      assertTrue(revealer.isAvailable());
      revealer.reveal(file);
      // The opener must receive the absolute path of the parent folder, not the file itself.
      assertEquals(file.getParent().toAbsolutePath().toString(), awaitOpened(log));

      System.setProperty("fileManager.command", dir.resolve("missing-opener").toString());
      revealer.reveal(file);
      // Exactly one failure is recorded, for the second call only, which also shows that the first
      // reveal raised no error.
      assertEquals(List.of(file), revealer.failed);
    } finally {
      System.clearProperty("fileManager.command");
    }
  }

  @Test
  void handsALinkToTheBrowserCommand(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("opened.txt");
    System.setProperty("browser.command", opener(dir, log).toString());
    try {
      assertTrue(BrowserLauncher.open("https://example.org/help?topic=blame"));
      assertEquals("https://example.org/help?topic=blame", awaitOpened(log));
    } finally {
      System.clearProperty("browser.command");
    }
  }
}
