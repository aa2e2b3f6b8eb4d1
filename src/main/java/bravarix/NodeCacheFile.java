/*
 * Persists one cache file made of a UTF-8 header, a version byte, then a body that subclasses
 * handle. read uses the first candidate name that exists; write targets the first name and does
 * work only after markDirty. Size and modification time are recorded after each read or write, and
 * write refuses to overwrite a file whose stamp has changed.
 */
package bravarix;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.io.BufferedChannelReader;
import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;
import org.jetbrains.annotations.Nullable;

abstract class NodeCacheFile {
	private static final Logger log = LoggerFactory.getLogger("git.nodecache");
	private final Path directory;
	private final int version;
	private final byte[] header;
	/**
	 * Order matters: earlier names win in findExisting, and index 0 is the write target.
	 */
	private final String[] fileNames;
	private boolean dirty;
	/**
	 * Both stay 0 until a read or write records a stamp.
	 */
	private long lastModified;
	private long lastSize;

	protected NodeCacheFile(Path directory, String header, int version, String... fileName) {
		this.directory = directory;
		this.version = version;
		this.header = header.getBytes(StandardCharsets.UTF_8);
		this.fileNames = fileName;
	}

	protected abstract ReadResult readBody(int version, BufferedChannelReader reader, Path path) throws IOException;

	protected abstract void onFileChanged();

	protected abstract String writeContent(DataOutputStream stream, Path path) throws IOException;

	public final void read() throws IOException {
		Path path = this.findExisting();

		if (path == null) {
			return;
		}

		long startTime = System.currentTimeMillis();
		ReadResult result;

		try (ReadableByteChannel channel = Files.newByteChannel(path)) {
			BufferedChannelReader reader = new BufferedChannelReader(channel, 65536);

			try {
				byte[] actual = new byte[this.header.length];
				reader.readBytes(actual);
				if (!Arrays.equals(actual, this.header)) {
					throw new IOException("Invalid cache file '" + path + "'");
				}

				byte ver = reader.readByte();
				// Accepts 1 up to version; the byte is signed, so stored values above 127 read as
				// negative and fail.
				if (ver < 1 || ver > this.version) {
					throw new IOException("Invalid cache file version for '" + path + "'");
				}

				result = this.readBody(ver, reader, path);
			} catch (BufferUnderflowException e1) {
				throw new IOException(e1);
			}
		}

		this.recordStamp(path);
		this.onFileChanged();
		String msg = "Reading node cache '" + path + "' took " + (System.currentTimeMillis() - startTime) + "ms: " + result.summary;
		if (result.debugLevel) {
			log.warn(msg);
		} else {
			log.info(msg);
		}

		// The result's action runs last, after stamping, onFileChanged and logging.
		if (result.closeable != null) {
			result.closeable.execute();
		}
	}

	public final void write() throws IOException {
		if (this.dirty) {
			Path file = this.directory.resolve(this.fileNames[0]);
			Path current = this.findExisting();
			// When only a later candidate name exists, its stamp is checked even though the write
			// goes to fileNames[0].
			Path stamped = current != null ? current : file;
			long oldSize = PathUtils.sizeOf(stamped);
			long oldTime = PathUtils.lastModifiedMillis(stamped);
			// Example: read at 1000 bytes and the file is now 1200 bytes, so this throws
			// NodeCacheConflictException and nothing is written.
			if (oldSize != this.lastSize || oldTime != this.lastModified) {
				throw new NodeCacheConflictException("Concurrent modification to '" + file + "' detected.");
			}

			long startTime = System.currentTimeMillis();
			String msg = this.writeAtomically(file);
			long doneTime = System.currentTimeMillis();
			log.info("Writing node cache '" + file + "' took " + (doneTime - startTime) + "ms: " + msg);
		}

	}

	public final void delete() throws IOException {
		for (String f : this.fileNames) {
			FileUtil.deleteWithRetry(this.directory.resolve(f));
		}

	}

	public boolean isUpToDate() {
		Path file = this.findExisting();
		if (file == null) {
			return true;
		}
		long currentTime = PathUtils.lastModifiedMillis(file);
		long currentSize = PathUtils.sizeOf(file);
		return currentTime == this.lastModified && currentSize == this.lastSize;
	}

	protected final void markDirty() {
		this.dirty = true;
	}

	protected final String writeAtomically(Path file) throws IOException {
		Path dir = file.getParent();
		Files.createDirectories(dir);
		// The temp file sits beside the target, so the rename stays within one directory.
		Path tmp = Files.createTempFile(dir, PathUtils.nameOf(file), "");

		String msg;
		try {
			try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
				dos.write(this.header);
				dos.writeByte(this.version);
				msg = this.writeContent(dos, tmp);
			}

			// The stream is closed by here, so the full content is in tmp before it replaces file.
			Files.deleteIfExists(file);
			FileUtil.renameWithRetry(tmp, file);
		} finally {
			// After a successful rename tmp no longer exists; on failure this removes the partial
			// file.
			PathUtils.deleteQuietly(tmp);
		}

		// Reached only on success, so a failed write stays dirty and keeps the old stamp.
		this.dirty = false;
		this.recordStamp(file);
		this.onFileChanged();
		return msg;
	}

	@Nullable
	Path findExisting() {
		for (String f : this.fileNames) {
			Path p = this.directory.resolve(f);
			if (Files.isRegularFile(p)) {
				return p;
			}
		}

		return null;
	}

	private void recordStamp(Path file) {
		this.lastModified = PathUtils.lastModifiedMillis(file);
		this.lastSize = PathUtils.sizeOf(file);
	}
}
