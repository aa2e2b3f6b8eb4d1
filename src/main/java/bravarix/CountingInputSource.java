/*
 * Wraps a StreamProcessor so the consumer reads through a ByteCountingStream. The wrapper keeps
 * that stream so its byte count can be read after processing.
 */
package bravarix;

import com.miratra.io.ByteCountingStream;
import com.miratra.io.StreamConsumer;
import com.miratra.io.StreamProcessor;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class CountingInputSource implements StreamProcessor {

  private final StreamProcessor src;
  private ByteCountingStream countingStream;

  CountingInputSource(@NotNull StreamProcessor src) {
    this.src = src;
  }

  @Override
  public Object process(@NotNull StreamConsumer consumer) throws IOException {
    return src.process(fileStream-> {
      // Each process call creates a new counting stream, so getLength reports the stream of the
      // most recent call.
      countingStream = new ByteCountingStream(fileStream);
      return consumer.consume(countingStream);
    });
  }

  /**
   * @return -1 if not processed yet.
   */
  protected long getLength() {
    return countingStream != null ? countingStream.getCount() : -1;
  }

}
