/*
 * Reads the Java version and vendor from system properties, with empty strings when a property is
 * missing, and compares the runtime's feature release with a version string.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class JavaInfo {
    private JavaInfo() {
    }

    @NotNull
    public static String getJavaVersion() {
        return System.getProperty("java.version", "");
    }

    @NotNull
    public static String getDescription() {
        return getJavaVersion() + " " + System.getProperty("java.vendor", "");
    }

    /**
     * Whether the running Java has at least the given version, e.g. "1.8" or "17".
     */
    public static boolean isAtLeast(@NotNull String version) {
        // A leading "1." is stripped and only the part before the next dot is parsed, so "1.8"
        // compares as 8 and "11.0.2" as 11; a non-numeric version makes Integer.parseInt throw.
        final String major = version.startsWith("1.") ? version.substring(2) : version;
        final int dot = major.indexOf('.');
        return Runtime.version().feature() >= Integer.parseInt(dot >= 0 ? major.substring(0, dot) : major);
    }
}
