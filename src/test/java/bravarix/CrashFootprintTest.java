/*
 * Starts a report server as a separate JVM on a free local port, storing what it receives in a
 * temporary directory, then points BugFileWriter at that port. The test reports an exception
 * twice, first with crash reports not allowed and then allowed, and checks the store directory
 * after each report. Port, server process and both directories are static and shared, and are set
 * up once before the test. The stored footprint is checked for the build number, the machine name
 * supplied by the report choice, the exception class and the test method's own frame.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Crash footprints of recorded exceptions, sent to the report server's stand-in
 * (stubs/ReportServer.java) only when the user allowed crash reports.
 */
class CrashFootprintTest {
  @TempDir
  static Path store;
  @TempDir
  static Path configDir;
  static Process server;
  static int port;

  /**
   * Fixed report choice: isSelected decides whether reporting is allowed, and defaultFileName
   * gives the machine name that the footprint must contain.
   */
  static final class Choice implements ReportChoice {
    private final boolean selected;

    Choice(boolean selected) {
      this.selected = selected;
    }

    public boolean isSelected() {
      return selected;
    }

    public String defaultFileName() {
      return "test-machine";
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // Binding port 0 lets the OS pick a free port. The socket is closed again before the server
    // starts, so the server can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Runs the server's source file with the java launcher of the JDK that runs the tests, passing
    // the port and store directory. Standard error is merged into standard output so the banner
    // read below is found on either stream.
    server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ReportServer.java",
        String.valueOf(port), store.toString()).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
    // Blocks until the server prints its first line, which must begin with "ReportServer". No
    // report is sent before this line has arrived.
    assertTrue(out.readLine().startsWith("ReportServer"));
    // BugFileWriter is installed once for the whole class, with its config and log files in the
    // temporary config directory, and is then given settings whose URLs point at the local port.
    BugFileWriter.install(configDir, new LogConfig(configDir.resolve("logger.properties"), configDir.resolve("log.txt")),
        ErrorDetailExtractor.DEFAULT, AdditionalFieldsProvider.EMPTY);
    BugFileWriter.setConfig(settings(port));
  }

  static BugReportSettings settings(int port) {
    return new BugReportSettings() {
      public String getCrashUrl() {
        return "http://localhost:" + port + "/api/bugstat/bravarix";
      }

      public String getReportUrl() {
        return "http://localhost:" + port + "/api/crashtrace/bravarix";
      }

      public ReleaseInfo getVersionInfo() {
        return BuildInfo.getInstance();
      }

      // Runnable::run runs each task on the calling thread rather than on another thread.
      public ProcessRunner getStore() {
        return Runnable::run;
      }

      // Stack traces are left unfiltered, and the test later looks for its own method's frame in
      // the footprint.
      public boolean isFilteringStackTrace() {
        return false;
      }
    };
  }

  @AfterAll
  static void stop() {
    server.destroy();
  }

  /**
   * Lists the store directory in sorted order; try-with-resources closes the directory stream.
   */
  private static List<Path> stored() throws Exception {
    try (Stream<Path> files = Files.list(store)) {
      return files.sorted().collect(Collectors.toList());
    }
  }

  @Test
  void footprintReachesTheServerOnlyWhenCrashReportsAreAllowed() throws Exception {
    BugFileWriter.setEnvironment(new Choice(false));
    BugFileWriter.getInstance().reportException(null, new IllegalStateException("not sent"));
    // Checked directly after reportException: with the choice unselected, no file may reach the
    // store.
    assertEquals(List.of(), stored());

    BugFileWriter.setEnvironment(new Choice(true));
    BugFileWriter.getInstance().reportException(null, new IllegalStateException("broken pack"));
    final List<Path> files = stored();
    // Exactly one file is stored, and its name starts with "bugstat-".
    assertEquals(1, files.size());
    assertTrue(files.get(0).getFileName().toString().startsWith("bugstat-"));
    final String footprint = Files.readString(files.get(0));
    assertTrue(footprint.contains("build=" + BuildInfo.getInstance().getBuildNumber()), footprint);
    assertTrue(footprint.contains("machine=test-machine"), footprint);
    assertTrue(footprint.contains("java.lang.IllegalStateException"), footprint);
    assertTrue(footprint.contains("CrashFootprintTest.footprintReachesTheServerOnlyWhenCrashReportsAreAllowed"), footprint);
  }
}
