package bravarix;

import java.nio.file.Path;

import com.miratra.io.PathAliases;
import org.jetbrains.annotations.NotNull;

/**
 * Methods for displaying paths to the user.
 */
public class PathDisplay {

	public static final boolean useNoBreakSpace = Platform2.isLinux() || Platform2.isMac();


	/**
	 * Converts the given path to a String that is suited for display to the user,
	 * with spaces replaced by non-breaking spaces.
	 */
	@NotNull
	public static String toDisplayPath(@NotNull Path path) {
		String str = PathAliases.resolvePath(path).replace(' ', '\u00A0');
		return str;
	}

}
