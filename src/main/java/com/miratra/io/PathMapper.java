/*
 * Declares two-way conversion between mapped path strings and Path objects; toPath may return
 * null.
 */
package com.miratra.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PathMapper {
	@Nullable
	Path toPath(@NotNull String mappedPath);

	@NotNull
	String toMapped(@NotNull Path path);
}
