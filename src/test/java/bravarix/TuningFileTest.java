/*
 * Checks how setting classes resolve their values from three sources: the built-in default, a
 * settings file in a temporary directory, and system properties. writeSettingsFile points the
 * bravarix.settings property at that directory and reloads Settings. The after-each hook clears
 * the properties first and then reloads, so the next test starts from the defaults again.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TuningFileTest {
    @TempDir
    Path configDir;

    @AfterEach
    void clear() throws IOException {
        System.clearProperty("text.maxLineLength");
        System.clearProperty("compare.skipBinaryComparison");
        System.clearProperty("bravarix.settings");
        Settings.load("bravarix");
    }

    private void writeSettingsFile(String lines) throws IOException {
        Files.writeString(configDir.resolve("bravarix.properties"), lines);
        System.setProperty("bravarix.settings", configDir.toString());
        Settings.load("bravarix");
    }

    @Test
    void valueFromTheSettingsFileAppliesUnlessASystemPropertyIsSet() throws IOException {
        // 10000 is the default. The file raises it to 30000, and a system property under the same
        // key overrides the file with 40000.
        assertEquals(10000, new MaxLineLengthProperty().getValue());
        writeSettingsFile("text.maxLineLength=30000\n");
        assertEquals(30000, new MaxLineLengthProperty().getValue());

        System.setProperty("text.maxLineLength", "40000");
        assertEquals(40000, new MaxLineLengthProperty().getValue());
    }

    @Test
    void optionDeclaredOnItsClassReadsItsKeysAndDefault() throws IOException {
        assertFalse(new SkipBinaryComparisonOption().getValue());

        // The file uses the hyphenated key, while the system property uses the camel-case one; the
        // same option reads both.
        writeSettingsFile("compare.skip-binary-comparison=true\n");
        assertTrue(new SkipBinaryComparisonOption().getValue());

        // The test expects "no" to leave the file's true in effect, while "FALSE" in capitals
        // turns the option off.
        System.setProperty("compare.skipBinaryComparison", "no");
        assertTrue(new SkipBinaryComparisonOption().getValue());
        System.setProperty("compare.skipBinaryComparison", "FALSE");
        assertFalse(new SkipBinaryComparisonOption().getValue());
    }
}
