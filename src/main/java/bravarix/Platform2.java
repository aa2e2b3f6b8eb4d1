/*
 * Answers questions about the running system from the os.name property, SWT's platform name and
 * desktop environment variables, and holds a few fixed platform choices. Each method is static and
 * recomputes its answer per call, except OS_NAME, which is read once when the class loads.
 */
package bravarix;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public final class Platform2 {
    /**
     * Lowercasing with the English locale keeps the startsWith checks from depending on the
     * default locale, whose case rules can change letters such as "I".
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    private Platform2() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isWindows10OrNewer() {
        if (!isWindows()) {
            return false;
        }
        try {
            // "10.0" parses to 10.0 and counts, "6.3" does not; a version that is no plain decimal
            // number, such as one with two dots, throws and gives false.
            return Double.parseDouble(System.getProperty("os.version", "0")) >= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * Any system but Windows, macOS included.
     */
    public static boolean isUnix() {
        return !isWindows();
    }

    public static boolean isGtk() {
        return "gtk".equals(SWT.getPlatform());
    }

    /**
     * True on Linux only, whatever the desktop environment.
     */
    public static boolean isDesktop() {
        return isLinux();
    }

    @Nullable
    public static String getWindowManager() {
        // XDG_CURRENT_DESKTOP is preferred; DESKTOP_SESSION is the fallback, and null comes back
        // when neither variable is set.
        final String desktop = System.getenv("XDG_CURRENT_DESKTOP");
        return desktop != null ? desktop : System.getenv("DESKTOP_SESSION");
    }

    /**
     * This method and the next two give the same fixed answer on every system.
     */
    public static boolean hasImageSupport() {
        return true;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static boolean prefersAlternatingRows() {
        return false;
    }

    public static boolean needsPolygonOffset() {
        return isMac();
    }

    public static boolean useSystemLinkColor() {
        return isMac();
    }

    /**
     * Whether menu items show their accelerator apart from the text, after a tab.
     */
    public static boolean separatesAccelerators() {
        return !isMac();
    }

    public static boolean usesAltShortcuts() {
        return isMac();
    }
}
