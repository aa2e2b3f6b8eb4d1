/*
 * Supplies a fresh input stream for a fixed file path on each open call.
 */
package com.miratra.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathInputSource implements StreamSource {
	private final Path path;

	public PathInputSource(@NotNull Path path) {
		this.path = path;
	}

	@Override
	@NotNull
	public InputStream open() throws IOException {
		InputStream stream;
		try {
			stream = Files.newInputStream(this.path);
		} catch (NoSuchFileException e) {
			// A missing file is reported as FileNotFoundException carrying the path text; other
			// I/O errors from Files.newInputStream pass through unchanged.
			throw new FileNotFoundException(this.path.toString());
		}

		return stream;
	}

	@Override
	public String toString() {
		return PathUtils.absolutePathString(this.path);
	}
}
