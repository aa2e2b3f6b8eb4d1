/*
 * Reads the stream one byte at a time until end of stream and logs each line as "name: text".
 * Carriage returns are dropped, so CRLF and LF line endings log the same way. A last line without
 * a newline is still logged, and a read error is logged once under the stream's name and stops
 * reading.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

final class StreamLogger extends ThreadBase {
  private final String name;
  private final InputStream stream;

  StreamLogger(@NotNull String name, @NotNull InputStream stream) {
    this.name = name;
    this.stream = stream;
  }

  @Override
  protected void logLines() {
    try {
      StringBuilder line = new StringBuilder();
      int c = stream.read();

      while (c != -1) {
        if (c == '\r') {
          /* ignore */
        } else if (c == '\n') {
          Updater2.log.info(name + ": " + line.toString());
          line = new StringBuilder();
        } else line.append((char) c);

        c = stream.read();
      }
      if (line.length() > 0) Updater2.log.info(name + ": " + line.toString());
    } catch (IOException fail) {
      Updater2.log.error("error reading " + name, fail);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
