/*
 * Serves a byte array as a stream source. Each open returns a new stream that starts at the first
 * byte, so the bytes can be read any number of times.
 */
package com.miratra.common.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.miratra.io.StreamSource;
import org.jetbrains.annotations.NotNull;

public final class ByteSource implements StreamSource {
  private final byte[] bytes;

  public ByteSource(@NotNull byte[] bytes) {
    this.bytes = bytes;
  }

  @Override
  @NotNull
  public InputStream open() {
    return new ByteArrayInputStream(bytes);
  }
}
