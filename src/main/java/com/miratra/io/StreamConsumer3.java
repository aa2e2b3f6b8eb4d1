/*
 * Callback that reads an input stream and may fail with IOException.
 */
package com.miratra.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamConsumer3 {
	void consume(InputStream consumer) throws IOException;
}
