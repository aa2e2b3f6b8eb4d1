/*
 * Shortens IDs to a length read once from the setting core.shortShaLength when the class
 * initializes, and declares two settings for copying IDs.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for handling overly long IDs.
 */
public class ShortIds {
	/**
	 * The descriptor bounds this to 4..40 with a default of 8; since a static initializer reads
	 * it, later changes to the setting are not seen while this class stays loaded.
	 */
	public static final int SHORT_SHA_LENGTH = new @QPropDescI(key = "core.shortShaLength", min = 4, max = 40, def = 8, desc = "The length of a short commit ID to be used by SmartGit (mainly for displaying).") ShortShaLengthProp()
			.getValue();
	private static final com.miratra.q.core.prop.BooleanProperty COPY_FULL = new @QPropDescB(key = "copyID.copyFull", def = false, needsRestart = false, desc = "Copy ID by default copies the short ID (length configured by core.shortShaLength). To copy the full ID, set this option to `true`.") CopyFullProp();
	private static final com.miratra.q.core.prop.BooleanProperty COPY_UPPERCASE = new @QPropDescB(key = "copyID.useUppercase", def = false, needsRestart = false, desc = "Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to `true`.") CopyUppercaseProp();

	/**
	 * Returns the ID cut to the configured {@link #SHORT_SHA_LENGTH}.
	 */
	public static String shortId(@NotNull GitOid sha1) {
		return shortId(sha1.getLabel());
	}

	/**
	 * Keeps the first SHORT_SHA_LENGTH characters, e.g. with length 8, "0123456789ab" becomes
	 * "01234567"; a shorter string makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String shortId(@NotNull String sha) {
		return sha.substring(0, SHORT_SHA_LENGTH);
	}
}
