/*
 * Wraps a DateFormat so that format and parse calls on it take turns, and writes a millisecond
 * uptime as seconds with three decimals, optionally right-aligned.
 */
package bravarix;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class FormatUtils {
    private FormatUtils() {
    }

    /**
     * Wraps a date format so that threads sharing it format and parse one at a time.
     */
    @NotNull
    public static DateFormat threadSafe(@NotNull DateFormat format) {
        return new SynchronizedDateFormat(format);
    }

    /**
     * Appends the uptime in seconds, e.g. "12.345"; padded to a width of 9 characters if asked.
     */
    public static void appendContext(long uptimeMillis, boolean padded, @NotNull StringBuilder sb) {
        // For example, 12345 ms gives "12.345", and 5 ms gives "0.005" because the remainder is
        // zero-padded to three digits.
        final String text = uptimeMillis / 1000 + "." + String.format("%03d", uptimeMillis % 1000);
        if (padded) {
            // Pads on the left with spaces up to 9 characters, so "12.345" gets 3 spaces; longer
            // text is appended without padding.
            for (int i = text.length(); i < 9; i++) {
                sb.append(' ');
            }
        }
        sb.append(text);
    }

    private static final class SynchronizedDateFormat extends DateFormat {
        private final DateFormat format;

        SynchronizedDateFormat(DateFormat format) {
            this.format = format;
            // Points the wrapper's inherited calendar and numberFormat fields at the wrapped
            // format's own objects, so the inherited getters report the same instances.
            this.calendar = format.getCalendar();
            this.numberFormat = format.getNumberFormat();
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
            // Locks on the wrapped instance, so calls through any wrapper of that same format
            // exclude each other.
            synchronized (format) {
                return format.format(date, toAppendTo, fieldPosition);
            }
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            synchronized (format) {
                return format.parse(source, pos);
            }
        }
    }
}
