/*
 * A java.util.logging handler that prints formatted records to the console. Records above INFO,
 * such as WARNING and SEVERE, go to standard error; all others go to standard output.
 */
package bravarix;

import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class ConsoleLogHandler extends Handler {

  protected ConsoleLogHandler() {
  }

  @Override
  public void publish(final LogRecord record) {
    if (!isLoggable(record)) {
      return;
    }

    final String message;
    // A formatter failure is reported to the handler's error manager and the record is dropped,
    // not printed.
    try {
      message = getFormatter().format(record);
    }
    catch (final Exception ex) {
      reportError(null, ex, ErrorManager.FORMAT_FAILURE);
      return;
    }

    if (record.getLevel().intValue() > Level.INFO.intValue()) {
      System.err.print(message);
    }
    else {
      System.out.print(message);
    }
  }

  @Override
  public void flush() {
    System.out.flush();
    System.err.flush();
  }

  @Override
  public void close() {
    flush();
  }
}
