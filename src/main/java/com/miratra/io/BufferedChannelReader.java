/*
 * Reads bytes and big-endian ints from a channel through one fixed buffer that is kept in read
 * mode between calls. Each read calls fill, which moves leftover bytes to the front and reads from
 * the channel until enough bytes are present. If the channel ends first, fill throws
 * BufferUnderflowException.
 */
package com.miratra.io;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.NotNull;

public final class BufferedChannelReader {
	private final ReadableByteChannel channel;
	private final ByteBuffer buffer;

	public BufferedChannelReader(@NotNull ReadableByteChannel channel, int bufferSize) {
		this.channel = channel;
		this.buffer = ByteBuffer.allocate(bufferSize);
		// Flipping the empty buffer leaves nothing remaining, so the first read goes to the
		// channel.
		this.buffer.flip();
	}

	public byte readByte() throws IOException {
		fill(1);
		return buffer.get();
	}

	public int readInt() throws IOException {
		fill(4);
		// A ByteBuffer uses big-endian order by default.
		return buffer.getInt();
	}

	public void readBytes(@NotNull byte[] target) throws IOException {
		int offset = 0;
		while (offset < target.length) {
			// Asks for just one byte each pass and copies whatever is buffered, so a target larger
			// than the buffer still fills.
			fill(1);
			int count = Math.min(buffer.remaining(), target.length - offset);
			buffer.get(target, offset, count);
			offset += count;
		}
	}

	private void fill(int needed) throws IOException {
		if (buffer.remaining() >= needed)
			return;
		buffer.compact();
		// needed must be at most the buffer size.
		while (buffer.position() < needed) {
			if (channel.read(buffer) < 0) {
				// Flipping back leaves the bytes received so far readable when the exception is
				// thrown.
				buffer.flip();
				throw new BufferUnderflowException();
			}
		}
		buffer.flip();
	}
}
