/*
 * Supplies an InputStream on each call to open, declared non-null.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface StreamSource
{
	@NotNull
	InputStream open() throws IOException;
}
