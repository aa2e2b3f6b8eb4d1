/*
 * Starts stubs/ReportServer.java as a separate Java process on a free port, then builds a Survey
 * from properties text whose url points at that port. It drives the SurveyLauncher form: a submit
 * with no comments must be refused with a message. A filled-in submit must reach the server, which
 * writes the answers to a file in the store dir. The server process and the Display are shared by
 * the class and are torn down in @AfterAll.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey form and its post to the report server's stand-in (stubs/ReportServer.java).
 */
class SurveyTest {
  @TempDir
  static Path store;
  @TempDir
  static Path configDir;
  static Process server;
  static int port;
  static Display display;

  /**
   * A settings file in the config dir with a no-op callback, used only to supply the proxy section
   * that AuthContext takes.
   */
  private static final class TestSettings extends SettingsFile {
    TestSettings(Path dir) {
      super(dir.resolve("settings.yml"), () -> {
      }, new HashSet<>());
    }
  }

  @BeforeAll
  static void startServer() throws Exception {
    display = UiThread.createDisplay("SurveyTest");
    // Port 0 lets the OS pick a free port; the socket is closed again so the server process can
    // bind that port itself.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ReportServer.java",
        String.valueOf(port), store.toString()).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
    // Blocks until the server prints its first line, so no post is sent before it listens;
    // redirectErrorStream means errors would show up on this same line.
    assertTrue(out.readLine().startsWith("ReportServer"));
  }

  @AfterAll
  static void stopServer() {
    server.destroy();
    display.dispose();
  }

  @Test
  void formRefusesEmptyCommentsThenPostsTheAnswers() throws Exception {
    final Survey survey = Survey.read(new ByteArrayInputStream(("id=s1\nmessage=Quick survey\ndetails=Two questions\n"
        + "url=http://localhost:" + port + "/api/survey/bravarix\nquestion.1.key=blame\nquestion.1.text=Do you use blame?\n"
        + "question.2.key=search\nquestion.2.text=Do you use search?\n").getBytes(StandardCharsets.UTF_8)));
    final UpdateContext context = new UpdateContext(null, BuildInfo.getInstance(), new UpdatePrefs(),
        new AuthContext(new TestSettings(configDir).settings.ensureChild("proxy")), new ClientInfoAdapter(null), new ThreadProcessRunner());
    final AtomicBoolean submitted = new AtomicBoolean();
    final SurveyLauncher form = SurveyLauncher.open(survey, context, () -> submitted.set(true), null);

    // With no comments entered, submit returns false and the problem label carries the message.
    assertFalse(form.submit());
    assertEquals("Please enter your comments.", form.problem.getText());

    // Selects the first control in the answers map, which the expected file shows as blame=true
    // with search left false.
    form.answers.values().iterator().next().setSelection(true);
    form.comments.setText("Blame is great");
    assertTrue(form.submit());
    final long end = System.currentTimeMillis() + 10000;
    // Pumps the SWT queue until the on-submit callback sets the flag, for at most 10 s, sleeping
    // 10 ms whenever the queue is empty.
    while (!submitted.get() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        Monitor2.sleep(0.01);
      }
    }
    assertTrue(submitted.get());
    // The first post to this fresh store is read back from survey-0001.txt, starting with the
    // survey id and then each question key with its selection.
    final String answers = Files.readString(store.resolve("survey-0001.txt"));
    assertTrue(answers.startsWith("survey=s1\nblame=true\nsearch=false\n"), answers);
    assertTrue(answers.contains("comments=Blame is great\n"), answers);
  }
}
