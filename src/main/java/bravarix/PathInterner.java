/*
 * Turns byte paths into RepoPath values, reusing the RepoPath of every leading directory shared
 * with the previous call. pathStack[k] holds the RepoPath of the first k segments of the last
 * path, with the root at 0. lastPath and lastLength keep that path's bytes for comparison, so
 * consecutive paths that share directories rebuild only the differing tail.
 */
package bravarix;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class PathInterner {
	private static final boolean verify = DebugFlags.isDebug();
	private final RepoPath[] pathStack = new RepoPath[1024];
	private final byte[] buffer = new byte[32768]; // TODO: Fallback for beyond 32k.
	private byte[] lastPath = new byte[0];
	private int lastLength;

	public PathInterner() {
		this.pathStack[0] = RepoPath.ROOT;
	}

	public RepoPath intern(byte[] path, int length) {
		return this.internPath(path, length, false);
	}

	private RepoPath internPath(byte[] path, int length, boolean owned) {
		if (length == 0) {
			return RepoPath.ROOT;
		} else {
			Assertions.assertTrue(path[0] != 47);
			int i = 0;
			int pos = 0;
			int startIndex = 0;

			// Example: after "a/b/c", interning "a/b/d" matches up to byte 4 and counts separators
			// (byte 47) at 1 and 3. That makes i equal 2 and the parent pathStack[2], "a/b", so
			// only "d" is appended.
			while (pos < Math.min(length, this.lastLength) && (pos >= length || path[pos] == this.lastPath[pos])) {
				if (pos == length || path[pos] == 47) {
					++i;
					startIndex = pos + 1;
				}

				++pos;
			}

			// "a/b/c" => "a/b/c/d"
			if (pos < length && pos == this.lastLength && path[pos] == 47) {
				++i; // new index
				++pos; // new path
				startIndex = pos;
			}

			RepoPath parent = this.pathStack[i];
			if (startIndex < length) {
				while (pos <= length) {
					if (pos == length || path[pos] == 47) {
						String segment = decodeUtf8(path, startIndex, pos - startIndex);
						parent = parent.appendChild(segment);
						this.pathStack[++i] = parent;
						startIndex = pos + 1;
					}

					++pos;
				}
			}

			// intern passes owned as false, so the bytes are copied into buffer, and the caller
			// may then reuse its array without disturbing the next comparison.
			if (owned) {
				this.lastPath = path;
			} else {
				System.arraycopy(path, 0, this.buffer, 0, length);
				this.lastPath = this.buffer;
			}

			this.lastLength = length;

			if (verify) {
				String target = decodeUtf8(path, 0, length);
				RepoPath expected = RepoPath.of(target);
				Assertions.assertTrue(expected.equals(parent));
			}

			return parent;
		}
	}

	@NotNull
	private String decodeUtf8(byte[] src, int offs, int len) {
		return new String(src, offs, len, StandardCharsets.UTF_8);
	}
}
