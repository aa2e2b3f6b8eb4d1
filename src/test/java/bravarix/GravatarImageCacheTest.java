/*
 * Checks the avatar cache end to end against a local HTTP server process that serves PNG files
 * from a directory, reached through the avatar.url system property. Before all tests, one 80x80
 * picture named by the hash of an address is written, the server is launched, and the setup waits
 * until its port accepts connections. Tests ask the cache for images on the SWT display thread and
 * pump events until a load callback fires. A folder config/avatars appearing shows that a picture
 * was fetched and stored, and its absence shows that nothing was fetched.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miratra.bravarix.AppContext;
import com.miratra.sc.application.ApplicationPaths;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GravatarImageCacheTest {
  /**
   * One server process serves all tests; stopAvatarStandIn ends it.
   */
  static Process server;
  static Path images;

  @BeforeAll
  static void startAvatarStandIn(@TempDir Path dir) throws Exception {
    int port;
    // Binding port 0 lets the system pick a free port, and the socket is closed at once so the
    // server process can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Avatar requests for this run go to the local server under the path /avatar/.
    System.setProperty("avatar.url", "http://localhost:" + port + "/avatar/");
    images = Files.createDirectories(dir.resolve("images"));
    // The file is named from a mixed-case address, but the test later asks with lower case and a
    // leading space. The picture is found only if both forms come out as the same hash.
    ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png",
        images.resolve(GravatarImageCache.hash("Jane@Example.org") + ".png").toFile());
    // Starts the server source file with the running JDK's java launcher, passing the port and the
    // image directory; its output is discarded.
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    server = new ProcessBuilder(java, "stubs/AvatarServer.java", String.valueOf(port), images.toString())
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // Tries to connect every 200 ms and fails the setup if the server does not accept within 30
    // seconds.
    long deadline = System.currentTimeMillis() + 30000;
    while (true) {
      try (Socket ignored = new Socket("localhost", port)) {
        break;
      } catch (Exception e) {
        assertTrue(System.currentTimeMillis() < deadline, "avatar stand-in did not start");
        Thread.sleep(200);
      }
    }
  }

  @AfterAll
  static void stopAvatarStandIn() {
    server.destroy();
  }

  static GravatarImageCache createCache(Display display, Path dir) throws Exception {
    // The cache gets ApplicationPaths rooted at dir/config, where the tests later look for the
    // avatars folder.
    Path config = Files.createDirectories(dir.resolve("config"));
    ApplicationPaths paths = ApplicationPaths.create(config, config, dir);
    return new GravatarImageCache(new AuthContext(ConfigSection.createRoot()), new ClientInfo("key", null), display, paths);
  }

  /**
   * Dispatches SWT events until done holds or 20 seconds pass, sleeping 20 ms whenever no event is
   * waiting. It returns quietly on timeout, so callers assert afterwards.
   */
  static void runUntil(Display display, java.util.function.BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
      if (!display.readAndDispatch()) {
        Thread.sleep(20);
      }
    }
  }

  @Test
  void loadsTheAuthorsPictureFromTheAvatarHostAndKeepsIt(@TempDir Path dir) throws Exception {
    Display display = UiThread.getInstance().getDisplay();
    GravatarImageCache cache = createCache(display, dir);
    // Avatars are enabled here; fetchesNothingWhileAvatarsAreOff leaves them at the default and
    // expects no fetch.
    cache.setEnabled(true);
    AtomicInteger loaded = new AtomicInteger();

    // The first request returns null and starts a load; the callback fires when the load ends.
    assertNull(cache.getImage(" jane@example.org", GravatarImageCache.AVATAR_SIZE, loaded::incrementAndGet));
    runUntil(display, () -> loaded.get() > 0);
    Image image = cache.getImage("jane@example.org", GravatarImageCache.AVATAR_SIZE, loaded::incrementAndGet);

    // The count stays at 1, so the second request was answered from what the cache holds, without
    // a new callback.
    assertEquals(1, loaded.get());
    assertNotNull(image);
    // The width equals the requested size, whatever size the server delivered.
    assertEquals(GravatarImageCache.AVATAR_SIZE, image.getBounds().width);
    assertTrue(Files.list(dir.resolve("config/avatars")).findAny().isPresent());

    // No file exists for this address, so the load ends with a callback but no picture, and a
    // later request still returns null.
    assertNull(cache.getImage("nobody@example.org", GravatarImageCache.AVATAR_SIZE, loaded::incrementAndGet));
    runUntil(display, () -> loaded.get() > 1);
    assertNull(cache.getImage("nobody@example.org", GravatarImageCache.AVATAR_SIZE, loaded::incrementAndGet));
  }

  @Test
  void fetchesNothingWhileAvatarsAreOff(@TempDir Path dir) throws Exception {
    Display display = UiThread.getInstance().getDisplay();
    GravatarImageCache cache = createCache(display, dir);
    AtomicInteger loaded = new AtomicInteger();

    assertNull(cache.getImage("jane@example.org", GravatarImageCache.AVATAR_SIZE, loaded::incrementAndGet));
    // Waits half a second and then drains pending events, giving any load time to call back before
    // the assertion that none did.
    Thread.sleep(500);
    while (display.readAndDispatch()) {
    }

    assertEquals(0, loaded.get());
    assertFalse(Files.exists(dir.resolve("config/avatars")));
  }

  @Test
  void blameViewShowsThePictureOfTheFilesLastAuthor(@TempDir Path dir) throws Exception {
    Path repo = Files.createDirectories(dir.resolve("repo"));
    try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
      Files.writeString(repo.resolve("a.txt"), "one\n");
      git.add().addFilepattern("a.txt").call();
      PersonIdent jane = new PersonIdent("Jane", "jane@example.org");
      git.commit().setMessage("one").setAuthor(jane).setCommitter(jane).call();
    }
    Display display = UiThread.getInstance().getDisplay();
    AppContext context = BravaRixFrameTest.createContext(Files.createDirectories(dir.resolve("config")), display);
    BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
    view.setVisible(true);
    // The file's only commit has this author, so the blame view should ask the cache for that
    // author's picture.
    view.openPath(repo.resolve("a.txt").toAbsolutePath(), null, null);
    BravaRixFrameTest.waitForBlame(display, view.getModel());

    // The avatars folder appearing shows that the view asked for a picture; the image then becomes
    // available from the context's cache.
    runUntil(display, () -> Files.exists(dir.resolve("config/avatars")));
    assertTrue(Files.exists(dir.resolve("config/avatars")), "the blame view asked for no picture");
    runUntil(display, () -> context.getImageCache().getImage("jane@example.org", GravatarImageCache.AVATAR_SIZE, () -> { }) != null);
    assertNotNull(context.getImageCache().getImage("jane@example.org", GravatarImageCache.AVATAR_SIZE, () -> { }));
    view.getShell().dispose();
  }
}
