/*
 * Runs the SWT loop on the test thread while a second thread plays the starter's steps, and checks
 * that both File > Exit and closing the last window end that loop. In the first test the worker
 * queues a BravaRixView on a freshly committed file and polls on the UI thread until blame rows
 * appear. It then triggers file-exit and records a failure if the loop is still running 30 s
 * later. In the second test, closing one of two windows must leave the loop running, and closing
 * the last must end it before a watchdog would.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;

/**
 * The start past the licence check, in the order BravaRixStarter.startApplication takes it: its own thread
 * asks for the action context, queues the tray icon and then the window on the file, while the UI loop runs.
 */
class StartJobsTest {
	@TempDir
	Path dir;

	@Test
	void startOpensTheWindowOnTheFileAndExitEndsTheUiLoop() throws Exception {
		try (Git git = Git.init().setDirectory(dir.resolve("repo").toFile()).call()) {
			// One commit of the two lines "one\ntwo\n", which is why the final assert expects two
			// blame rows.
			BravaRixFrameTest.commit(git, "one\ntwo\n", "alice", 1_600_000_000L);
		}
		final Display display = UiThread.createDisplay("StartJobsTest");
		final AppContext context = BravaRixFrameTest.createContext(Files.createDirectories(dir.resolve("config")), display);
		// Holds either the first Throwable from the worker or a message that exit did not work;
		// compareAndSet keeps an earlier error from being overwritten.
		final AtomicReference<Object> failure = new AtomicReference<>();
		final AtomicReference<BravaRixView> view = new AtomicReference<>();
		final Thread start = new Thread(() -> {
			try {
				assertNotNull(UiThread.getActionContext().getParent());
				UiThread.runLater(() -> {
					view.set(new BravaRixView(context, StandardCharsets.UTF_8));
					view.get().setVisible(true);
					view.get().openPath(dir.resolve("repo/a.txt"), null, null);
				});
				final long end = System.currentTimeMillis() + 30_000;
				// The view and its model are read through UiThread.call on the UI thread, polling
				// every 50 ms for at most 30 s.
				while (UiThread.call(() -> view.get() == null || view.get().getModel().getBlameRows() == null)) {
					assertTrue(System.currentTimeMillis() < end, "the window shows the blame");
					Thread.sleep(50);
				}
				UiThread.runLater(() -> MainWindowJobsTest.action(view.get(), "file-exit").run());
				// When exit works, runLoop returns and the test finishes while this daemon thread
				// still sleeps, so failure stays null; only a loop that survives 30 s lets the
				// message be set before the assert reads it.
				Thread.sleep(30_000);
				failure.set("File > Exit left the UI loop running");
			} catch (Throwable e) {
				failure.compareAndSet(null, e);
			}
			// Shutdown runs on every path, including after an assertion error, so runLoop always
			// returns and the test cannot hang.
			UiThread.shutdown();
		});
		// Daemon, so a thread still asleep after the test does not keep the JVM alive.
		start.setDaemon(true);
		start.start();

		UiThread.runLoop();

		assertNull(failure.get());
		assertTrue(display.isDisposed());
		assertEquals(2, view.get().getModel().getBlameRows().size());
	}

	@Test
	void closingTheLastWindowWithoutATrayIconEndsTheUiLoop() {
		final Display display = UiThread.createDisplay("StartJobsTest");
		Dialogs.setImages(List.of(new Image(display, 16, 16)));
		final MainWindow main = new MainWindow(new AppWindowTest.Handler(), new Document(), display);
		final AppWindowTest.Window first = new AppWindowTest.Window(main);
		first.setVisible(true);
		final AppWindowTest.Window second = new AppWindowTest.Window(main);
		second.setVisible(true);
		second.closeWindow();
		final long end = System.currentTimeMillis() + 1_000;
		// Pumps events for one second so the close of the second window is fully processed before
		// the check.
		while (System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		assertTrue(!display.isDisposed() && main.getShell() == first.getShell(), "one window is left");

		// Ends the loop after 30 s if closing the window did not; when it does fire it is no
		// longer alive, and the assert at the end fails.
		final Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(30_000);
			} catch (InterruptedException e) {
				return;
			}
			UiThread.shutdown();
		});
		watchdog.setDaemon(true);
		watchdog.start();
		first.closeWindow();
		UiThread.runLoop();
		// Still alive means runLoop returned because the last window closed, not because the
		// watchdog shut it down.
		assertTrue(watchdog.isAlive(), "closing the last window ends the UI loop");
		watchdog.interrupt();
	}
}
