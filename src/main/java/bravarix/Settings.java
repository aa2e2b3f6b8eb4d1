/*
 * Holds values read once from the JVM's system properties, plus lookups of tuning keys. Until load
 * has run, fileProperties is empty, so getString and the typed getters see only system properties
 * and defaults. getProperty consults system properties only and never the file. The typed getters
 * parse through toBoolean and toInteger, which return the default for any value they cannot use.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tuning keys: a system property of the key's name wins, then the value from the
 * {@code <app>.properties} file of the settings folder, then the caller's default.
 */
public final class Settings {
    /**
     * These are read once when the class loads, so later changes to the system properties do not
     * reach them.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();
    public static final String USER_HOME = System.getProperty("user.home");
    public static final String workingDirectory = System.getProperty("user.dir");
    public static final String osName = System.getProperty("os.name");
    public static final String osArch = System.getProperty("os.arch");
    public static final String osVersion = System.getProperty("os.version");

    /**
     * Volatile, so a name set on one thread is seen by readers on others.
     */
    private static volatile String appName = "bravarix";
    /**
     * load replaces this set as a whole instead of changing it in place.
     */
    private static volatile Properties fileProperties = new Properties();

    private Settings() {
    }

    public static void setAppName(@NotNull String name) {
        appName = name;
    }

    /**
     * Names a system property of this application, e.g. "bravarix.settings".
     */
    @NotNull
    public static String getPropertyName(@NotNull String name) {
        return appName + "." + name;
    }

    /**
     * Reads the {@code <app>.properties} file from the settings folder that the system property
     * {@code <app>.settings} names.
     */
    public static void load(@NotNull String app) throws IOException {
        setAppName(app);
        // With app "bravarix" this reads the system property bravarix.settings. When that property
        // is unset, or the named file is not a regular file, an empty set is stored, dropping
        // earlier file values.
        final String settingsDir = System.getProperty(getPropertyName("settings"));
        final Properties properties = new Properties();
        if (settingsDir != null) {
            final Path file = Paths.get(settingsDir).resolve(app + ".properties");
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    properties.load(in);
                }
            }
        }
        fileProperties = properties;
    }

    @Nullable
    public static String getProperty(@NotNull String key) {
        return System.getProperty(key);
    }

    @Nullable
    @Contract("_, !null -> !null")
    public static String getProperty(@NotNull String key, @Nullable String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    @Nullable
    @Contract("_, !null -> !null")
    public static String getString(@NotNull String key, @Nullable String defaultValue) {
        // System property first, then the file, then the default, so a key set in both places
        // takes the system value.
        String value = System.getProperty(key);
        if (value == null) {
            value = fileProperties.getProperty(key);
        }
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
        return parseBoolean(getString(key, null), defaultValue);
    }

    public static int getInt(@NotNull String key, int min, int max, int defaultValue) {
        // Out-of-range numbers are clamped, not rejected: with min 1 and max 10, "25" gives 10,
        // while "abc" or an absent key gives defaultValue.
        final Integer value = toInteger(getString(key, null), min, max, null);
        return value != null ? value : defaultValue;
    }

    public static boolean parseBoolean(@Nullable String value, boolean defaultValue) {
        final Boolean result = toBoolean(value, null);
        return result != null ? result : defaultValue;
    }

    /**
     * "true" or "false" in any case; anything else gives the default.
     */
    @Nullable
    @Contract("_, !null -> !null")
    public static Boolean toBoolean(@Nullable String value, @Nullable Boolean defaultValue) {
        // equalsIgnoreCase is false for null, so a null value falls through to the default.
        if ("true".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(value)) {
            return Boolean.FALSE;
        }
        return defaultValue;
    }

    /**
     * A number is brought within min and max; an absent or unparsable value gives the default.
     */
    @Nullable
    @Contract("_, _, _, !null -> !null")
    public static Integer toInteger(@Nullable String value, int min, int max, @Nullable Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // The text is trimmed first, so " 7 " parses, and with max 5 it yields 5. A number
            // outside the int range fails to parse and gives the default, not the bound.
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
