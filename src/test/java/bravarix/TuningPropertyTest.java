/*
 * Checks that option classes read system properties directly. A boolean falls back to false, a
 * primary key overrides an older alternate key, and an integer below its range is raised to the
 * minimum. The after-each hook clears all three keys.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TuningPropertyTest {
	@AfterEach
	void clear() {
		System.clearProperty("window.forceActive");
		System.clearProperty("forceActive.window");
		System.clearProperty("text.maxLineLength");
	}

	@Test
	void descriptorReadsItsKeyAndFallsBackToTheDefault() {
		assertFalse(new ForceActiveOption().getValue());
		System.setProperty("window.forceActive", "true");
		assertTrue(new ForceActiveOption().getValue());
	}

	@Test
	void primaryKeyWinsOverTheOldAlternateKey() {
		// With only the alternate key set, the value is still true; once the primary key says
		// false, the primary key wins.
		System.setProperty("forceActive.window", "true");
		assertTrue(new ForceActiveOption().getValue());
		System.setProperty("window.forceActive", "false");
		assertFalse(new ForceActiveOption().getValue());
	}

	@Test
	void integerValueIsClampedToTheDeclaredRange() {
		// 5 lies below the declared range, so the value is clamped up to the lower bound 100.
		System.setProperty("text.maxLineLength", "5");
		assertEquals(100, new MaxLineLengthProperty().getValue());
	}
}
