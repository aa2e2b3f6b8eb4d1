/*
 * Loads avatar pictures by email hash on one daemon background thread, checking a file cache
 * before the network. Decoded ImageData is handed back through UiThread.runLater, where the Image
 * is created and stored in a map keyed by hash and size. The pending map merges requests for the
 * same key, so one load serves every caller's callback. Both maps are used only from getImage, the
 * runLater block and dispose; the loader thread touches only files and the network. Images are
 * disposed and the executor stopped when the display is disposed.
 */
package bravarix;

import com.miratra.sc.application.ApplicationPaths;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Authors' pictures from the avatar host (setting {@code avatar.url}), named by the MD5 hash of the email.
 * Loaded pictures are kept in memory and in the settings folder; nothing is fetched while loading is off.
 */
public final class GravatarImageCache {
	public static final int AVATAR_SIZE = 48;

	private static final Logger LOG = LoggerFactory.getLogger("avatars");
	private static final String baseUrl = Settings.getString("avatar.url", "https://www.gravatar.com/avatar/");

	private final AuthContext proxy;
	private final HttpContext httpContext;
	private final Display display;
	private final Path cacheDir;
	private final Map<String, Image> images = new HashMap<>();
	private final Map<String, List<Runnable>> pending = new HashMap<>();
	/**
	 * A single daemon thread loads one picture at a time and does not keep the JVM alive.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
		final Thread thread = new Thread(r, "avatar loader");
		thread.setDaemon(true);
		return thread;
	});
	private volatile boolean enabled;

	public GravatarImageCache(@NotNull AuthContext proxy, @Nullable ClientInfo proxyPassword, @NotNull Display display, @NotNull ApplicationPaths paths) {
		this.proxy = proxy;
		this.httpContext = new HttpContext(proxyPassword, null);
		this.display = display;
		this.cacheDir = paths.getConfigDir().resolve("avatars");
		// Ties release of the images and the loader thread to the display's disposal.
		display.disposeExec(this::dispose);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The picture of the email at the given size, or null while it is loading, when there is none, or when loading is off.
	 * When it arrives later, {@code onLoaded} runs in the UI thread.
	 */
	@Nullable
	public Image getImage(@NotNull String email, int size, @NotNull Runnable onLoaded) {
		UiThread.assertUiThread();
		// A disabled cache or a blank email returns null without keeping the callback, so onLoaded
		// never runs for them.
		if (!enabled || email.trim().isEmpty()) {
			return null;
		}
		// The key joins hash and size with a dash, so each size is loaded and cached separately.
		// The same string names the cache file.
		final String key = hash(email) + "-" + size;
		// Uses containsKey rather than a null check, because a failed load stores null; that email
		// and size is then not tried again while this cache lives.
		if (images.containsKey(key)) {
			return images.get(key);
		}
		final List<Runnable> waiting = pending.get(key);
		if (waiting != null) {
			waiting.add(onLoaded);
			return null;
		}
		final List<Runnable> listeners = new ArrayList<>();
		listeners.add(onLoaded);
		pending.put(key, listeners);
		loader.execute(() -> {
			final ImageData data = load(key, hash(email), size);
			UiThread.runLater(() -> {
				// A failed load, or a display already disposed, stores null instead of an Image.
				// The waiting callbacks still run and get null on their next getImage call.
				images.put(key, data != null && !display.isDisposed() ? new Image(display, data) : null);
				for (Runnable listener : pending.remove(key)) {
					listener.run();
				}
			});
		});
		return null;
	}

	@Nullable
	private ImageData load(@NotNull String key, @NotNull String hash, int size) {
		final Path file = cacheDir.resolve(key);
		try {
			// An existing cache file is used without downloading again. If it fails to decode,
			// load returns null and the file stays.
			byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			if (bytes == null) {
				// d=404 asks the avatar host to answer 404 when it has no picture. download turns
				// that into null, so nothing is written to the cache.
				bytes = download(new URL(baseUrl + hash + "?s=" + size + "&d=404"));
				if (bytes == null) {
					return null;
				}
				Files.createDirectories(cacheDir);
				Files.write(file, bytes);
			}
			final ImageData data = new ImageData(new ByteArrayInputStream(bytes));
			// Pictures of another size are scaled; for example, an 80-pixel file asked for at 48
			// becomes 48 by 48.
			return data.width == size && data.height == size ? data : data.scaledTo(size, size);
		}
		catch (IOException | SWTException e) {
			LOG.debug("avatar " + hash + " not loaded", e);
			return null;
		}
	}

	@Nullable
	private byte[] download(@NotNull URL url) throws IOException {
		try (InputStream in = Connections.connect(url, proxy, httpContext).getInputStream()) {
			return in.readAllBytes();
		}
		catch (FileNotFoundException e) {
			return null;
		}
	}

	@NotNull
	static String hash(@NotNull String email) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
			return StringUtil.joinHex(digest, false, "");
		}
		catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new ActionException(e);
		}
	}

	private void dispose() {
		// shutdownNow also interrupts a load in progress.
		loader.shutdownNow();
		for (Image image : images.values()) {
			if (image != null) {
				image.dispose();
			}
		}
		images.clear();
	}
}
