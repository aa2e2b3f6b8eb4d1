/*
 * Passes reads through to the wrapped stream and adds up the bytes that are read or skipped.
 */
package com.miratra.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the bytes read through it.
 */
public final class ByteCountingStream extends FilterInputStream {

  private long count;

  public ByteCountingStream(@NotNull InputStream in) {
    super(in);
  }

  @Override
  public int read() throws IOException {
    final int b = super.read();
    // -1 marks the end of the stream and is not counted.
    if (b >= 0) {
      count++;
    }
    return b;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    final int n = super.read(b, off, len);
    // A result of 0 or -1 leaves the count unchanged.
    if (n > 0) {
      count += n;
    }
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    final long skipped = super.skip(n);
    // Skipped bytes are counted as if they had been read.
    count += skipped;
    return skipped;
  }

  public long getCount() {
    return count;
  }
}
