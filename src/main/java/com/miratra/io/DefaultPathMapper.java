/*
 * Maps between path strings that begin with a registered alias and real file system paths. toPath
 * swaps the first matching alias prefix for its target before parsing, and toMapped hands the path
 * text to the alias table for the reverse step. Aliases come from register, and create adds "~"
 * for the user's home when the tilde setting is on.
 */
package com.miratra.io;

import com.miratra.q.core.prop.QPropDescB;

import bravarix.Platform2;
import bravarix.Settings;

import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultPathMapper implements PathMapper {
	/**
	 * Read once when the class loads, with the Linux check passed to the property's resolve call.
	 */
	private static final boolean expandTildeToHome = (new @QPropDescB(
			key = "filePathMapper.expandTildeToHome",
			def = false,
			desc = "If `true`, the `~` will be expanded to the user's home directory."
	) ExpandTildeProp()).resolve(Platform2.isLinux());
	private final PathAliases mappings = PathAliases.createEmpty();

	public static DefaultPathMapper create() {
		DefaultPathMapper mapper = new DefaultPathMapper();
		if (expandTildeToHome) {
			mapper.register("~", Settings.USER_HOME);
		}

		return mapper;
	}

	@Override
	@Nullable
	public Path toPath(@NotNull String mappedPath) {
		Iterator iterator = this.mappings.getAliasNames().iterator();

		while(true) {
			String alias;
			do {
				do {
					if (!iterator.hasNext()) {
						return PathUtils.parsePathOrNull(mappedPath);
					}

					alias = (String)iterator.next();
				} while(!mappedPath.startsWith(alias));
				// the alias only matches if it is followed by a separator or ends the path
			} while(mappedPath.length() > alias.length() && mappedPath.charAt(alias.length()) != '/' && mappedPath.charAt(alias.length()) != File.separatorChar);

			// Reached only for the first alias, in iteration order, that forms a whole leading
			// segment: with "~" mapped to "/home/u", "~/docs" becomes "/home/u/docs", while "~x"
			// does not match. At most one alias is applied.
			String target = this.mappings.getTarget(alias);
			mappedPath = target + mappedPath.substring(alias.length());
			break;
		}

		return PathUtils.parsePathOrNull(mappedPath);
	}

	@Override
	@NotNull
	public String toMapped(@NotNull Path path) {
		String pathString = path.toString();
		// The flag passed is true on Windows and macOS.
		String mapped = this.mappings.resolvePrefix(pathString, Platform2.isWindows() || Platform2.isMac());
		return mapped;
	}

	public void register(@NotNull String alias, @NotNull Path target) {
		this.register(alias, PathUtils.absolutePathString(target));
	}

	public void register(@NotNull String alias, @NotNull String target) {
		this.mappings.addAlias(alias, target);
	}
}
