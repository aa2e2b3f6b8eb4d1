/*
 * Tests the single-instance command server. startServer listens on a loopback port and writes that
 * port to a "port" file in the config directory. runBlame from a second start sends its file,
 * charset, revision and line to the server at that port. Tests register commands on the server and
 * read the port back from the file to send to it, with CommandClient.send or runBlame. RUNNER,
 * handed to startServer, starts each runnable it gets on a new thread.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;
import com.miratra.bravarix.BlameArguments;
import com.miratra.sc.application.ApplicationPaths;

class BlameServerTest {
	private static final ProcessRunner RUNNER = runnable -> new Thread(runnable).start();

	private static ApplicationPaths paths(Path dir) {
		Path config = dir.resolve("config").toAbsolutePath();
		// The same directory serves as both of the first two paths, with the temp directory as the
		// third.
		return ApplicationPaths.create(config, config, dir.toAbsolutePath());
	}

	private static int port(ApplicationPaths paths) throws Exception {
		// The port is the first line of the file, trimmed of its line ending.
		return Integer.parseInt(Files.readAllLines(paths.getConfigDir().resolve("port")).get(0).trim());
	}

	@Test
	void pingAnswersOkOnLoopback(@TempDir Path dir) throws Exception {
		ApplicationPaths paths = paths(dir);
		CommandServer server = BlameServer.startServer(paths, RUNNER);
		assertNotNull(server);
		server.addCommand(new PingCommand());

		// The port file agrees with the port the server actually listens on.
		assertEquals(server.getPort(), port(paths));
		assertTrue(CommandClient.send(port(paths), "ping", new String[] {""}));
		// send gives false for a command name no one registered.
		assertFalse(CommandClient.send(port(paths), "unknown", new String[0]));
	}

	@Test
	void secondStartHandsItsFileToTheRunningInstance(@TempDir Path dir) throws Exception {
		ApplicationPaths paths = paths(dir);
		CommandServer server = BlameServer.startServer(paths, RUNNER);
		// Carries the parsed arguments from the server's thread to the test thread.
		AtomicReference<BlameArguments> received = new AtomicReference<>();
		server.addCommand(new ServerCommand(4) {
			@Override
			public String getName() {
				return "blame";
			}

			@Override
			public void execute(List rawArguments) {
				// Parses the raw strings back into BlameArguments, the form the running instance
				// works with.
				received.set(BlameArguments.fromStrings((String[]) rawArguments.toArray(new String[0])));
			}
		});

		String file = dir.resolve("work/a.txt").toString();
		assertTrue(BlameServer.runBlame(BlameArguments.create(file, "ISO-8859-1", "HEAD~1", 12), paths));

		BlameArguments arguments = received.get();
		assertEquals(file, arguments.getFile());
		assertEquals("HEAD~1", arguments.getCommit());
		// The line is sent as 12 and arrives as index 11, one less than the number given.
		assertEquals(11, arguments.getLineIndex());
		// The charset name "ISO-8859-1" arrives as the matching Charset.
		assertEquals(StandardCharsets.ISO_8859_1, arguments.getCharset());
	}

	@Test
	void stalePortFileIsReplacedByTheNewServer(@TempDir Path dir) throws Exception {
		ApplicationPaths paths = paths(dir);
		int stalePort;
		// Binds a free loopback port and closes it at once, so the port file names a port where
		// nothing listens.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			stalePort = socket.getLocalPort();
		}
		Files.createDirectories(paths.getConfigDir());
		Files.writeString(paths.getConfigDir().resolve("port"), stalePort + "\n");
		InstanceLock lock = new InstanceLock(BlameServer.getLockPath(paths));
		// The lock is held for the rest of the test; a second InstanceLock on the same path fails
		// while it is.
		assertTrue(lock.tryLock(true, false));
		assertFalse(new InstanceLock(BlameServer.getLockPath(paths)).tryLock(true, false));

		// Nothing answers on the stale port, so handing off the blame fails.
		assertFalse(BlameServer.runBlame(BlameArguments.create(null, null, null, null), paths));

		CommandServer server = BlameServer.startServer(paths, RUNNER);
		server.addCommand(new PingCommand());
		// The new server rewrites the port file with its own port.
		assertNotEquals(stalePort, port(paths));
		assertTrue(CommandClient.send(port(paths), "ping", new String[] {""}));
	}

	@Test
	void blameFromASecondStartOpensAWindowOnTheFileAndExitClosesIt(@TempDir Path dir) throws Exception {
		try (Git git = Git.init().setDirectory(dir.resolve("repo").toFile()).call()) {
			BravaRixFrameTest.commit(git, "one\ntwo\n", "alice", 1_600_000_000L);
		}
		ApplicationPaths paths = paths(dir);
		Display display = UiThread.createDisplay("BlameServerTest");
		try {
			// The config directory must exist before the context is created over it.
			AppContext context = BravaRixFrameTest.createContext(Files.createDirectories(paths.getConfigDir()), display);
			MainWindow mainWindow = context.getMainWindow();
			CommandServer server = BlameServer.startServer(paths, RUNNER);
			ExitCommand exit = new ExitCommand();
			exit.setServer(mainWindow);
			server.addCommand(exit);
			server.addCommand(new BlameCommand(context));

			// The second start's blame is handled by the BlameCommand registered above.
			assertTrue(BlameServer.runBlame(BlameArguments.create(dir.resolve("repo/a.txt").toString(), null, null, 2), paths));
			// A single 30-second deadline covers both this wait and the wait for the window to
			// close.
			long end = System.currentTimeMillis() + 30_000;
			while (mainWindow.getShell() == null && System.currentTimeMillis() < end)
				if (!display.readAndDispatch())
					display.sleep();
			Shell window = mainWindow.getShell();
			assertNotNull(window, "the running instance opens a window");

			// The exit command reaches the main window through setServer.
			assertTrue(CommandClient.send(port(paths), "exit", new String[] {""}));
			while (!window.isDisposed() && System.currentTimeMillis() < end)
				if (!display.readAndDispatch())
					display.sleep();
			assertTrue(window.isDisposed(), "exit closes the running instance's windows");
		} finally {
			// The display is disposed even when an assertion fails.
			display.dispose();
		}
	}
}
