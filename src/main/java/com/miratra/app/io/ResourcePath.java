/*
 * Wraps a resource path string as a value; of, getPathString and toString all give back the same
 * string, unchanged.
 */
package com.miratra.app.io;

import org.jetbrains.annotations.NotNull;

public final class ResourcePath {
	private final String path;

	private ResourcePath( @NotNull String path ) {
		this.path = path;
	}

	@NotNull
	public static ResourcePath of( @NotNull String path ) {
		return new ResourcePath( path );
	}

	@NotNull
	public String getPathString() {
		return path;
	}

	@Override
	public String toString() {
		return path;
	}
}
