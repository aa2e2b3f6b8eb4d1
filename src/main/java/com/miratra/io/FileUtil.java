/*
 * Static helpers for files and streams: recursive deletion, delete, copy and rename loops that
 * retry with doubling pauses, string and byte reading, message digests, file listing through tree
 * visitors, command logging and file store lookups. Failures are either thrown as IOException or
 * turned into a false, null, empty or default result, sometimes with a warning in the "q.io"
 * logger. The retry loops share one pattern: up to 100 attempts, with a pause that starts at 2 and
 * doubles until it reaches 128.
 */
package com.miratra.io;

import bravarix.BooleanFlag;
import bravarix.DebugFlags;
import bravarix.FilePredicates;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Monitor2;
import bravarix.Platform2;
import bravarix.Settings;
import bravarix.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtil {
	@Deprecated
	public static boolean deleteDirectory(@Nullable Path directory) {
		return deleteDirectory(directory, false, FilePredicates.DEFAULT, FilePredicates.DEFAULT);
	}

	/**
	 * Returns true when the walk ends without IOException, also for a directory that does not
	 * exist; returns false for null or when deletion fails, and that failure is logged.
	 */
	public static boolean deleteDirectory(@Nullable Path directory, boolean forceDelete, Predicate fileFilter, Predicate directoryFilter) {
		if (directory == null) {
			return false;
		} else {
			try {
				deleteRecursively(directory, forceDelete, fileFilter, directoryFilter);
				return true;
			} catch (IOException e) {
				logger().warn("Could not delete directory " + directory, e);
				return false;
			}
		}
	}

	/**
	 * A path that vanishes between attempts ends the loop quietly. Pauses run 2, 4 … 128 ms and
	 * then stay at 128; the 100th failure rethrows its exception.
	 */
	public static void deleteWithRetry(Path path) throws IOException {
		int attempts = 0;
		int delay = 2;

		while(Files.exists(path)) {
			try {
				Files.delete(path);
				return;
			} catch (IOException e) {
				++attempts;
				if (attempts == 100) {
					throw e;
				}

				logger().warn("Deleting of " + path + "failed, going to retry.");

				try {
					Thread.sleep((long)delay);
				} catch (InterruptedException ignored) {
				}

				if (delay < 128) {
					delay *= 2;
				}
			}
		}

	}

	/**
	 * Appends one char at a time until end of stream; closing the reader in finally also closes
	 * the given stream.
	 */
	public static String readString(InputStream stream, String charsetName) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charsetName));

		try {
			StringBuilder builder = new StringBuilder();

			for(int read = reader.read(); read >= 0; read = reader.read()) {
				builder.append((char)read);
			}

			String result = builder.toString();
			return result;
		} finally {
			closeQuietly(reader);
		}
	}

	public static String readString(InputStream stream) throws IOException {
		// Falls back to UTF-8 when file.encoding is unset.
		String encoding = System.getProperty("file.encoding");
		if (encoding == null) {
			encoding = "UTF-8";
		}

		return readString(stream, encoding);
	}

	/**
	 * Copies in 64 KiB chunks until read returns 0 or -1; the output is flushed even on failure,
	 * but neither stream is closed.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[65536];

			for(int read = input.read(buffer); read > 0; read = input.read(buffer)) {
				output.write(buffer, 0, read);
			}
		} finally {
			output.flush();
		}

	}

	public static void copyWithRetry(Path source, Path target) throws IOException {
		copyWithRetry(source, target, false);
	}

	/**
	 * After 100 failed attempts it throws an IOException carrying the last error as cause;
	 * lastError is non-null by then because the loop body always runs at least once.
	 */
	public static void copyWithRetry(Path source, Path target, boolean keepModificationTime) throws IOException {
		int attempts = 0;
		int delay = 2;
		IOException lastError = null;

		while(attempts < 100) {
			try {
				copyFile(source, target, keepModificationTime);
				return;
			} catch (IOException e) {
				lastError = e;
				logger().warn("Copying of " + source + " to " + target + " failed, going to retry.");

				try {
					Thread.sleep((long)delay);
				} catch (InterruptedException ignored) {
				}

				if (delay < 128) {
					delay *= 2;
				}

				++attempts;
			}
		}

		throw new IOException("Could not copy " + source + " to " + target + ": " + lastError.getMessage(), lastError);
	}

	public static void copyFile(Path source, Path target) throws IOException {
		copyFile(source, target, false);
	}

	/**
	 * If target is an existing directory, the file goes inside it under the source's name: source
	 * /a/x.txt and target /b give /b/x.txt. Existing files are replaced, and failing to copy the
	 * modification time is only logged.
	 */
	public static void copyFile(@NotNull Path source, @NotNull Path target, boolean keepModificationTime) throws IOException {
		Path destination;
		if (Files.isDirectory(target)) {
			destination = target.resolve(source.getFileName());
		} else {
			destination = target;
		}

		Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
		if (keepModificationTime) {
			try {
				Files.setLastModifiedTime(destination, Files.getLastModifiedTime(source));
			} catch (IOException e) {
				logger().warn("Could not copy file time from " + source + " to " + destination);
			}
		}

	}

	/**
	 * Lines are decoded as UTF-8 and rejoined with the given separator, which is written only
	 * between lines, so original line endings are replaced and no separator follows the last line.
	 */
	public static void downloadLines(URL url, Path target, LineSeparator separator) throws IOException {
		try (InputStream stream = url.openStream()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

			try (BufferedWriter writer = Files.newBufferedWriter(target, StandardCharsets.UTF_8)) {
				boolean needsSeparator = false;

				for(String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (needsSeparator) {
						separator.write(writer);
					}

					writer.write(line);
					needsSeparator = true;
				}
			}
		}

	}

	public static void writeString(Path path, String content) throws IOException {
		try (Writer writer = PathUtils.openWriter(path)) {
			writer.write(content);
		}

	}

	/**
	 * After each failure, from the 11th on, or from the first when
	 * core.file.alwaysUseRenameFallback is set, copy-then-delete is tried, and success ends the
	 * method. The pause doubles from 2 to 128 and is passed to Monitor2.sleep divided by 1000.
	 * After 100 attempts the exception reports whether each path exists and is writable.
	 */
	public static void renameWithRetry(Path source, Path target) throws IOException {
		int delay = 2;
		int attempts = 0;

		while(attempts < 100) {
			try {
				Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
				return;
			} catch (IOException e) {
				logger().info("Could not rename " + source + " to " + target);
				if (attempts >= 10 || Settings.getBoolean("core.file.alwaysUseRenameFallback", false)) {
					logger().info("Rename fallback: copying " + source + " to " + target + ".");

					try {
						Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
						Files.delete(source);
						return;
					} catch (IOException fallbackError) {
						logger().warn("Rename fallback failed: " + fallbackError.getMessage());
					}
				}

				logger().warn("Renaming of " + source + " to " + target + " failed, going to retry.");
				Monitor2.sleep(delay / 1000.0);
				if (delay < 128) {
					delay *= 2;
				}

				++attempts;
			}
		}

		throw new IOException("Could not rename '" + source + "' to '" + target + "';src.exists=" + Files.exists(source) + ";dst.exists=" + Files.exists(target) + ";src.canWrite=" + Files.isWritable(source) + ";dst.canWrite=" + Files.isWritable(target));
	}

	/**
	 * Moves source to the first candidate that PathUtils.moveQuietly accepts, trying at most
	 * maxAttempts: with 3 these are target, then target with "1" and with "2" appended by
	 * PathUtils.appendToName. Returns false if none works, including when maxAttempts is 0.
	 */
	public static boolean existsUpTo(Path source, Path target, int maxAttempts) {
		// tries the target itself first, then the target with a numeric suffix
		for(int attempt = 0; attempt < maxAttempts; ++attempt) {
			Path candidate;
			if (attempt == 0) {
				candidate = target;
			} else {
				candidate = PathUtils.appendToName(target, String.valueOf(attempt));
			}

			if (PathUtils.moveQuietly(source, candidate)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns whatever the visitor leaves in the flag, which starts true; a failed walk also
	 * counts as empty.
	 */
	public static boolean isTreeEmpty(Path root) {
		final BooleanFlag empty = new BooleanFlag(true);

		try {
			Files.walkFileTree(root, new StopAtRootVisitor(root, empty));
		} catch (IOException e) {
			return true;
		}

		return empty.get();
	}

	/**
	 * Keeps names as found; collectFiles sets the real-path and error rules.
	 */
	public static List listFiles(Path root) {
		return collectFiles(root, (Function)null);
	}

	public static List<Path> listFilesNormalized(Path root) {
		return collectFiles(root, (Function<String, String>) name -> FileNameNormalizer.normalize(name));
	}

	/**
	 * Unlike listFilesNormalized, walks root as given, without resolving its real path.
	 */
	public static List<Path> listFilesNormalizedFlat(Path root) {
		return collectAllFiles(root, (Function<String, String>) name -> FileNameNormalizer.normalize(name));
	}

	/**
	 * Uses the "SHA" algorithm name, which MessageDigest.getInstance must support.
	 */
	public static byte[] computeDigest(StreamSource source) throws IOException, NoSuchAlgorithmException {
		return computeDigest(StreamProcessor.fromSupplierOrNull(source), "SHA");
	}

	public static byte[] computeDigest(StreamProcessor processor) throws IOException, NoSuchAlgorithmException {
		return computeDigest(processor, "SHA");
	}

	/**
	 * Reads in 64 KiB chunks and stops at the first read that returns 0 or -1.
	 */
	public static byte[] computeDigest(StreamProcessor processor, String algorithm) throws IOException, NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance(algorithm);
		return (byte[])processor.process(stream -> {
			byte[] buffer = new byte[65536];
			boolean hasData = false;

			for(int read = stream.read(buffer); read > 0; read = stream.read(buffer)) {
				digest.update(buffer, 0, read);
				hasData = true;
			}

			// an empty stream yields an empty digest
			return hasData ? digest.digest() : new byte[0];
		});
	}

	/**
	 * Reads 4 KiB at a time until -1; the stream is left open.
	 */
	public static byte[] readAllBytes(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[4096];

		while(true) {
			int read = input.read(buffer, 0, buffer.length);
			if (read == -1) {
				return output.toByteArray();
			}

			output.write(buffer, 0, read);
		}
	}

	public static void closeQuietly(@Nullable Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}

		}
	}

	/**
	 * Overload resolution picks this for Socket arguments; close errors are dropped.
	 */
	public static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}

	}

	@Nullable
	public static Path findExistingDirectory(@Nullable Path path) {
		for(Path current = path; current != null; current = current.getParent()) {
			if (Files.isDirectory(current)) {
				return current;
			}
		}

		return null;
	}

	public static String logCommand(ProcessBuilder builder, Logger logger) {
		return logCommand(builder, logger, (String)null);
	}

	/**
	 * Logs one info line with the optional description, the working directory in brackets and the
	 * command; at debug level it also lists the environment sorted by name.
	 */
	public static String logCommand(ProcessBuilder builder, Logger logger, @Nullable String description) {
		String command = formatCommand(builder.command());
		logger.info("Executing " + (description != null ? description + " " : "") + "[" + builder.directory() + "] " + command);
		if (logger.isDebugEnabled()) {
			logger.debug(" with the following environment variables:");
			Map environment = builder.environment();
			ArrayList names = new ArrayList(environment.keySet());
			Collections.sort(names);
			Iterator iterator = names.iterator();

			while(iterator.hasNext()) {
				String name = (String)iterator.next();
				logger.debug(" " + name + "=" + (String)environment.get(name));
			}
		}

		return command;
	}

	@NotNull
	public static String formatCommand(List arguments) {
		StringBuilder builder = new StringBuilder();
		Iterator iterator = arguments.iterator();

		while(iterator.hasNext()) {
			String argument = (String)iterator.next();
			if (builder.length() > 0) {
				builder.append(' ');
			}

			boolean quote = StringUtil.containsChar(argument, ' ');
			if (quote) {
				builder.append('"');
			}

			builder.append(argument);
			if (quote) {
				builder.append('"');
			}
		}

		String result = builder.toString();
		return result;
	}

	@NotNull
	public static InputStream openInputStream(@NotNull URLConnection connection) throws IOException {
		InputStream stream;
		try {
			stream = connection.getInputStream();
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new IOException(e);
		}

		return stream;
	}

	/**
	 * Equal paths answer true without touching the disk; otherwise it compares the FileStores of
	 * each path's nearest existing ancestor. Returns false when either path has no existing
	 * ancestor or a store lookup fails, and the failure is logged.
	 */
	public static boolean onSameFileStore(@NotNull Path first, @NotNull Path second) {
		if (first.equals(second)) {
			return true;
		} else {
			try {
				Path existingFirst = findExistingPath(first);
				Path existingSecond = findExistingPath(second);
				if (existingFirst != null && existingSecond != null) {
					return Objects.equals(Files.getFileStore(existingFirst), Files.getFileStore(existingSecond));
				} else {
					return false;
				}
			} catch (IOException e) {
				logger().warn("Failed to detect file stores", e);
				return false;
			}
		}
	}

	@Nullable
	public static Path findFileSystemRoot(@NotNull Path path) {
		Path root = findExistingPath(path);
		if (root == null) {
			return null;
		} else {
			Logger log = logger();

			try {
				FileStore fileStore = Files.getFileStore(root);
				log.debug("fileStore " + DebugFlags.describe(fileStore));
				Path parent = root.getParent();

				// walk up while the parent is still on the same file store
				while(parent != null) {
					log.debug("getFileSystemRoot " + parent);
					FileStore parentFileStore = Files.getFileStore(parent);
					log.debug("parentFileStore " + DebugFlags.describe(parentFileStore));
					if (!Objects.equals(parentFileStore, fileStore)) {
						break;
					}

					root = parent;
					parent = parent.getParent();
				}
			} catch (IOException e) {
				log.warn("Could not find file system root for " + root);
			}

			return root;
		}
	}

	/**
	 * Compares with Path.equals on the paths as given, without normalizing, so /a/../b is not seen
	 * as under /b.
	 */
	public static boolean isSameOrAncestor(Path path, Path ancestor) {
		for(; path != null; path = path.getParent()) {
			if (path.equals(ancestor)) {
				return true;
			}
		}

		return false;
	}

	static Logger logger() {
		return LoggerFactory.getLogger("q.io");
	}

	/**
	 * Follows links to the real root. On Windows, if that changed the path and the result starts
	 * with two backslashes, a network share, nothing is walked. IOExceptions, including a missing
	 * root, are swallowed, so the list may be empty or partial.
	 */
	private static List collectFiles(Path root, @Nullable Function nameMapper) {
		ArrayList files = new ArrayList();

		try {
			Path realRoot = root.toRealPath();
			if (Platform2.isWindows() && !root.equals(realRoot) && realRoot.toString().startsWith("\\\\")) {
				logger().warn("Won't follow symlink to network share.");
				return files;
			}

			Files.walkFileTree(realRoot, new PathCollectingVisitor(realRoot, nameMapper, files));
		} catch (IOException ignored) {
		}

		return files;
	}

	private static List collectAllFiles(Path root, @Nullable Function nameMapper) {
		ArrayList files = new ArrayList();

		try {
			Files.walkFileTree(root, new PathListingVisitor(root, nameMapper, files));
		} catch (IOException ignored) {
		}

		return files;
	}

	/**
	 * Maps only the last name element; a changed name yields a sibling, so dir/Foo mapped to foo
	 * gives dir/foo.
	 */
	static Path mapFileName(Path path, @Nullable Function nameMapper) {
		if (nameMapper != null) {
			String name = path.getFileName().toString();
			String mappedName = (String)nameMapper.apply(name);
			if (!name.equals(mappedName)) {
				path = path.resolveSibling(mappedName);
			}
		}

		return path;
	}

	/**
	 * Only AccessDeniedException with forceDelete falls back to java.io.File delete, whose false
	 * result becomes an IOException; other errors propagate.
	 */
	public static void deleteFile(Path path, boolean forceDelete) throws IOException {
		try {
			Files.delete(path);
		} catch (AccessDeniedException e) {
			if (!forceDelete) {
				throw e;
			}

			if (!path.toFile().delete()) {
				throw new IOException("Could not delete file '" + path + "'");
			}
		}

	}

	/**
	 * Null or missing directories are a silent no-op.
	 */
	private static void deleteRecursively(@Nullable Path directory, boolean forceDelete, @NotNull Predicate fileFilter, @NotNull Predicate directoryFilter) throws IOException {
		if (directory != null && Files.exists(directory)) {
			Files.walkFileTree(directory, new RecursiveDeleteVisitor(fileFilter, forceDelete, directoryFilter));
		}
	}

	@Nullable
	private static Path findExistingPath(Path path) {
		Logger log = logger();
		log.debug("getExistingPath " + path);

		try {
			path = path.toRealPath();
		} catch (IOException e) {
			log.debug("Failed to real path for " + path, e);
		}

		// walk up until an existing path is found
		while(path != null) {
			if (Files.exists(path)) {
				log.debug("getExistingPath-exists " + path);
				break;
			}

			path = path.getParent();
			log.debug("getExistingPath-parent " + path);
		}

		return path;
	}
}
