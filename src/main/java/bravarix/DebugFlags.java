/*
 * Loads the "debug.*" boolean settings into public static fields. They are read once when the
 * class loads and again whenever initialize runs. The describe helpers build identity strings for
 * log messages.
 */
package bravarix;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Switches for diagnosing the program, read from the "debug.*" settings; all are off by default.
 */
public final class DebugFlags {
    /**
     * The fields are public and mutable, so any code can change them after read().
     */
    public static boolean debug;
    public static boolean verbose;
    public static boolean quiet;
    public static boolean extended;
    public static boolean strictChecks;
    public static boolean development;
    public static boolean anonymous;
    public static boolean SELF_BUILD;

    static {
        // Reading on class load gives sensible values even before initialize is called.
        read();
    }

    private DebugFlags() {
    }

    /**
     * Reads the flags again once the settings folder's values are known.
     */
    public static void initialize(@NotNull Path configDir) {
        // Overwrites every flag, including any value set directly since the last read.
        read();
        LoggerFactory.getLogger("debug").debug("debug flags read for " + configDir);
    }

    private static void read() {
        debug = Settings.getBoolean("debug", false);
        verbose = Settings.getBoolean("debug.verbose", false);
        quiet = Settings.getBoolean("debug.quiet", false);
        extended = Settings.getBoolean("debug.extended", false);
        strictChecks = Settings.getBoolean("debug.strictChecks", false);
        development = Settings.getBoolean("debug.development", false);
        anonymous = Settings.getBoolean("debug.anonymous", false);
        SELF_BUILD = Settings.getBoolean("debug.selfBuild", false);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isQuiet() {
        return quiet;
    }

    public static boolean isDevelopment() {
        return development;
    }

    public static boolean isAssertionsEnabled() {
        // Checks count as enabled with either the general debug flag or debug.strictChecks.
        return debug || strictChecks;
    }

    /**
     * Class name and identity of an object, for log messages.
     */
    @NotNull
    public static String describe(@Nullable Object o) {
        // For example, a String gives "java.lang.String@" followed by its identity hash in hex.
        return o == null ? "null" : o.getClass().getName() + describeSuffix(o);
    }

    @NotNull
    public static String describeSuffix(@Nullable Object o) {
        // The identity hash of null is 0, so a null argument gives "@0".
        return "@" + Integer.toHexString(System.identityHashCode(o));
    }
}
