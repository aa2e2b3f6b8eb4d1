/*
 * Carries the file, line index, commit and charset of a blame request, and turns them into four
 * strings and back again. create converts a 1-based line number into a 0-based index and drops the
 * line when no file is given. toStrings writes each missing value as an empty string, and
 * fromStrings reads an empty string back as null.
 */
package com.miratra.bravarix;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.StringUtil;

import java.nio.charset.Charset;

import org.jetbrains.annotations.Nullable;

/**
 * The file, line, commit and encoding of a blame, as one instance hands them to the running one.
 */
public class BlameArguments {

	private static final Logger log = LoggerFactory.getLogger("bravarix.server");

	private final String file;
	private final Integer lineIndex;
	private final String commit;
	private final Charset charset;

	public static BlameArguments create(@Nullable String file, @Nullable String charsetName, @Nullable String commit, @Nullable Integer lineIndex) {
		Charset charset = null;
		if (charsetName != null) {
			// An unknown or malformed charset name throws here; create does not catch it, unlike
			// fromStrings.
			charset = Charset.forName(charsetName);
		}
		if (file == null) {
			// Without a file, the line index is dropped whatever value was passed.
			return new BlameArguments(null, null, commit, charset);
		}
		else {
			// a positive line number is stored as a 0-based index
			if (lineIndex != null && lineIndex > 0) {
				lineIndex = lineIndex - 1;
			}
			return new BlameArguments(file, lineIndex, commit, charset);
		}
	}

	public static String[] toStrings(BlameArguments arguments) {
		String file = arguments.getFile();
		Integer lineIndex = arguments.getLineIndex();
		final String commit = arguments.getCommit();
		Charset charset = arguments.getCharset();
		return new String[]{
				StringUtil.nullToEmpty(file),
				StringUtil.nullToEmpty(lineIndex != null ? lineIndex.toString() : null),
				StringUtil.nullToEmpty(commit),
				StringUtil.nullToEmpty(charset != null ? charset.name() : "")
		};
	}

	@Nullable
	public static BlameArguments fromStrings(String[] strings) {
		// The array must have exactly four entries, in the order that toStrings writes them.
		if (strings.length != 4) {
			return null;
		}
		try {
			String file = StringUtil.emptyToNull(strings[0]);
			String lineIndexString = StringUtil.emptyToNull(strings[1]);
			// The stored value is already an index, so it is not shifted again.
			Integer lineIndex = lineIndexString != null ? Integer.valueOf(lineIndexString) : null;
			String commit = StringUtil.emptyToNull(strings[2]);
			String charsetName = StringUtil.emptyToNull(strings[3]);
			Charset charset = charsetName != null ? Charset.forName(charsetName) : null;
			return new BlameArguments(
					file,
					lineIndex,
					commit,
					charset
			);
		} catch (IllegalArgumentException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	private BlameArguments(@Nullable String file, @Nullable Integer lineIndex, @Nullable String commit, @Nullable Charset charset) {
		this.file = file;
		this.lineIndex = lineIndex;
		this.commit = commit;
		this.charset = charset;
	}

	@Nullable
	public String getFile() {
		return file;
	}

	@Nullable
	public Integer getLineIndex() {
		return lineIndex;
	}

	@Nullable
	public String getCommit() {
		return commit;
	}

	@Nullable
	public Charset getCharset() {
		return charset;
	}

}
