/*
 * Shared date-only formatter for Locale.US, created once at class load and exposed through a
 * public static field.
 */
package bravarix;

import java.text.DateFormat;
import java.util.Locale;

public class DateFormats {
    public static final DateFormat dateFormat = DateFormat.getDateInstance(2, Locale.US);
}
