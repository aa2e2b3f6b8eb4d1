package com.miratra.io;

import java.io.IOException;

/**
 * A failure to read the stream that a {@link StreamProcessor} processes.
 */
public class StreamException extends IOException {
}
