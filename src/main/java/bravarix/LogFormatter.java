/*
 * Formats each log record as a line made of several parts. These are the prefix, the current
 * logging context, the time, the thread name, the level, the right-aligned logger name and the
 * message, plus the stack trace when an exception is attached.
 */
package bravarix;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogFormatter extends Formatter {

  private final Date date;
  private final DateFormat dateFormat;
  private final String prefix;

  protected LogFormatter(final String prefix) {
    this.date = new Date();
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    this.prefix = prefix;
  }

  @Override
  public synchronized String format(final LogRecord record) {
    this.date.setTime(record.getMillis());

    final StringBuilder sb = new StringBuilder();
    sb.append(this.prefix);
    FormatUtils.appendContext(LoggerFactory.getContext(), false, sb);
    sb.append(" (");
    sb.append(this.dateFormat.format(this.date));
    sb.append(") [");
    sb.append(Thread.currentThread().getName());
    sb.append("] ");
    sb.append(record.getLevel().getName());
    sb.append(" ");
    padName(record.getLoggerName(), 20, sb);
    sb.append(" - ");
    sb.append(record.getMessage());

    final Throwable throwable = record.getThrown();
    // The stack trace starts on a new line after the message.
    if (throwable != null) {
      final StringWriter sw = new StringWriter();
      final PrintWriter pw = new PrintWriter(sw);
      pw.println();
      throwable.printStackTrace(pw);
      pw.close();
      sb.append(sw.toString());
    }

    sb.append(Settings.LINE_SEPARATOR);

    return sb.toString();
  }

  /**
   * Pads on the left, so names shorter than width end up right-aligned; for example, "app" gets 17
   * spaces before it. Longer names are appended whole, not cut.
   */
  private void padName(final String name, final int width, final StringBuilder sb) {
    String s = StringUtil.nullToEmpty(name);
    for (int i = s.length(); i < width; ++i) {
      sb.append(' ');
    }
    sb.append(s);
  }
}
