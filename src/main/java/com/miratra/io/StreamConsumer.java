/*
 * Reads an InputStream and returns a value built from it, possibly throwing IOException.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface StreamConsumer
{
	Object consume( @NotNull InputStream inputStream ) throws IOException;
}
