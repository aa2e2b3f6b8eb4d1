/*
 * Offers many aliases over two checks. One takes a condition and throws AssertionError, with or
 * without a message. The other is a null check that returns its argument, so it can be used
 * inline. These checks run whether or not the JVM has assertions enabled. assertEquals uses
 * Objects.equals, so two nulls pass, and report only logs.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of conditions that the program relies on; a failed check throws an AssertionError.
 */
public final class Assertions {
    private Assertions() {
    }

    /**
     * The contract tells static analysis that false makes the call fail, so code after the call
     * may treat the condition as true.
     */
    @Contract("false -> fail")
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    @Contract("false, _ -> fail")
    public static void assertTrue(boolean condition, @Nullable String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    public static void check(boolean condition) {
        assertTrue(condition);
    }

    public static void check(boolean condition, @Nullable String message) {
        assertTrue(condition, message);
    }

    /**
     * Unlike the boolean forms, this overload returns the checked value.
     */
    @NotNull
    public static <T> T check(@Nullable T value) {
        return assertNotNull(value);
    }

    public static void isTrue(boolean condition) {
        assertTrue(condition);
    }

    public static void isTrue(boolean condition, @Nullable String message) {
        assertTrue(condition, message);
    }

    public static void require(boolean condition) {
        assertTrue(condition);
    }

    public static void checkState(boolean condition, @Nullable String message) {
        assertTrue(condition, message);
    }

    /**
     * A null Boolean counts as false and fails.
     */
    public static void checkTrue(@Nullable Boolean condition) {
        assertTrue(Boolean.TRUE.equals(condition));
    }

    @NotNull
    @Contract("null -> fail")
    public static <T> T assertNotNull(@Nullable T value) {
        if (value == null) {
            throw new AssertionError("non-null value expected");
        }
        return value;
    }

    @NotNull
    @Contract("null, _ -> fail")
    public static <T> T assertNotNull(@Nullable T value, @Nullable String message) {
        if (value == null) {
            throw new AssertionError(message);
        }
        return value;
    }

    @NotNull
    public static <T> T notNull(@Nullable T value) {
        return assertNotNull(value);
    }

    @NotNull
    public static <T> T notNull(@Nullable T value, @Nullable String message) {
        return assertNotNull(value, message);
    }

    @NotNull
    public static <T> T nonNull(@Nullable T value) {
        return assertNotNull(value);
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable T value) {
        return assertNotNull(value);
    }

    @NotNull
    public static <T> T requireNonNull(@Nullable T value) {
        return assertNotNull(value);
    }

    @NotNull
    public static <T> T requireNotNull(@Nullable T value) {
        return assertNotNull(value);
    }

    /**
     * Example: assertEquals(1, 1L) fails, because an Integer never equals a Long.
     */
    public static void assertEquals(@Nullable Object expected, @Nullable Object actual) {
        if (!Objects.equals(expected, actual)) {
            throw new AssertionError("expected " + expected + ", but was " + actual);
        }
    }

    public static void areEqual(@Nullable Object expected, @Nullable Object actual) {
        assertEquals(expected, actual);
    }

    /**
     * Logs an unexpected exception and carries on.
     */
    public static void report(@NotNull Throwable t) {
        // Logs at error level on the logger named assertions and does not rethrow.
        LoggerFactory.getLogger("assertions").error(t.getMessage(), t);
    }
}
