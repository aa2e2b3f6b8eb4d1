/*
 * Static comparison helpers: primitive comparisons, a switch for sort direction, a null-first
 * comparison of Comparable values, and numeric comparison of dotted version strings.
 */
package bravarix;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareUtil {
    /**
     * For two Strings the method reference resolves to the compare(Object, Object) overload, so
     * nulls sort first.
     */
    public static final Comparator<String> STRING_COMPARATOR = CompareUtil::compare;
    /**
     * Orders names without regard to case, then by case.
     */
    public static final Comparator<String> nameOrder = String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder());

    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private CompareUtil() {
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    public static int compare(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    /**
     * A comparison result for the given sort direction.
     */
    public static int compare(int result, boolean ascending) {
        // Negating Integer.MIN_VALUE overflows back to the same value, so that one result keeps
        // its sign when descending.
        return ascending ? result : -result;
    }

    /**
     * Compares two values, null first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(@Nullable Object a, @Nullable Object b) {
        // The same reference, including two nulls, is equal; otherwise a is cast to Comparable,
        // and a ClassCastException is thrown if it is not comparable with b.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    public static boolean bytesEqual(@Nullable byte[] a, @Nullable byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Compares dotted version numbers such as "3.20" and "3.4" part by part as numbers; a part's number
     * is its first run of digits, so "v2" counts as 2.
     */
    public static int compareVersions(@NotNull String a, @NotNull String b) {
        final String[] partsA = a.split("\\.");
        final String[] partsB = b.split("\\.");
        // Missing parts count as 0, so "3.4" equals "3.4.0"; "3.20" against "3.4" compares 20 with
        // 4 and returns a positive result.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            final int c = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        final Matcher digits = DIGITS.matcher(parts[index]);
        try {
            // A part with no digits counts as 0, and so does a digit run too long for int, which
            // fails parseInt.
            return digits.find() ? Integer.parseInt(digits.group()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
