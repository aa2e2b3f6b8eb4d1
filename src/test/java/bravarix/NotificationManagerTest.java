/*
 * Tests how notifications are shown and remembered: a notice submitted to a NotificationManager
 * appears in a panel and its buttons run commands. Choices such as never again or remind later are
 * saved under the config folder and honoured by a new manager built from that folder. Each call to
 * start reloads plugin settings from the folder, the way a restart would.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotificationManagerTest {
  @TempDir
  Path configDir;
  private Display display;
  private Shell shell;

  /**
   * Notice with id test and version 1 whose body is some text, a Do it button bound to the doit
   * command, a separator and a never-again link; each executed command is recorded before the
   * normal handling runs.
   */
  private static final class TestNotice extends NotificationItem {
    final List<String> commands = new ArrayList<>();

    TestNotice(NotificationHandler handler) {
      super("test", "1", "Something happened", NotificationType.INFO, null, true, handler);
    }

    @Override
    public void apply(CellRenderer2 renderer) {
      renderer.append("Details. ");
      addButton("Do it", "doit", renderer);
      addSeparator(renderer);
      addNeverAgain(renderer);
    }

    @Override
    public void executeCommand(String commandKey) {
      commands.add(commandKey);
      super.executeCommand(commandKey);
    }
  }

  private NotificationManager start() {
    // Every manager loads settings from the same temporary folder, so state saved by one is read
    // by the next.
    return new NotificationManager(PluginSettings.load(configDir, () -> {}, new HashSet<>()));
  }

  @BeforeEach
  void setUp() {
    // getDefault creates or reuses this thread's display; only the shell is disposed after each
    // test.
    display = Display.getDefault();
    shell = new Shell(display);
    shell.setLayout(new FillLayout());
    shell.setSize(600, 300);
  }

  @AfterEach
  void tearDown() {
    shell.dispose();
  }

  @Test
  void shownNotificationRunsItsButtonAndNeverAgainIsRemembered() throws Exception {
    NotificationManager manager = start();
    Composite panel = (Composite) manager.createPanel(manager.getTarget("bravarix"), shell);
    TestNotice notice = new TestNotice(manager);
    notice.submit();
    shell.open();
    flush();

    // The panel's first child is the notice's text, in which buttons and links are clickable
    // ranges.
    StyledText text = (StyledText) panel.getChildren()[0];
    assertTrue(text.getText().contains("Something happened"));
    // Neither the title nor the details contain "Do", so its first occurrence is the Do it button.
    click(text, text.getText().indexOf("Do"));
    assertEquals(List.of("doit"), notice.commands);

    // The first "Don" is taken as the never-again link.
    click(text, text.getText().indexOf("Don"));
    flush();
    // Never again removes the notice from the panel and writes its key test-1 to
    // notifications.yml.
    assertEquals(0, panel.getChildren().length);
    assertTrue(Files.readString(configDir.resolve("notifications.yml")).contains("test-1"));

    NotificationManager restarted = start();
    new TestNotice(restarted).submit();
    // A manager reading the same file drops the same notice on submit.
    assertTrue(restarted.getItems(null).isEmpty());
  }

  @Test
  void closedNotificationComesBackAfterRestartButRemindInDaysWaits() {
    NotificationManager manager = start();
    TestNotice closed = new TestNotice(manager);
    closed.submit();
    // remind-later hides the notice only for this manager; a new one shows it again.
    closed.executeCommand("remind-later");
    assertTrue(manager.getItems(null).isEmpty());

    NotificationManager restarted = start();
    TestNotice again = new TestNotice(restarted);
    again.submit();
    assertEquals(List.of(again), restarted.getItems(null));

    // After changeState with 3, a resubmitted notice is ignored both by this manager and by one
    // started afterwards, so the state is saved.
    again.changeState(3);
    new TestNotice(restarted).submit();
    assertTrue(restarted.getItems(null).isEmpty());
    NotificationManager later = start();
    new TestNotice(later).submit();
    assertTrue(later.getItems(null).isEmpty());
  }

  /**
   * Sends a button-1 MouseUp one character past the offset and a couple of pixels into the line,
   * so the point falls within the clickable range rather than on its border.
   */
  private void click(StyledText text, int offset) {
    Point p = text.getLocationAtOffset(offset + 1);
    Event e = new Event();
    e.button = 1;
    e.x = p.x + 1;
    e.y = p.y + 2;
    text.notifyListeners(SWT.MouseUp, e);
  }

  /**
   * Dispatches until no event is pending; work that arrives later is not waited for.
   */
  private void flush() {
    while (display.readAndDispatch()) {
    }
  }
}
