/*
 * Round-trips shortcut settings through accelerators.yml in a temporary directory. load rereads
 * the directory each time, with an empty callback, and collects corrupt files into a shared set.
 * One test saves an assigned and a cleared stroke and reloads them. The other writes an older
 * layout by hand and checks that a load and flush carry it over without marking the file corrupt.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AcceleratorsConfigTest {
	@TempDir
	Path dir;

	private final Set<Path> corrupt = new HashSet<>();

	private AcceleratorsConfig load() {
		return AcceleratorsConfig.load(dir, () -> {
		}, corrupt);
	}

	@Test
	void assignedAndClearedStrokesSurviveARestart() {
		ActionId blame = ActionId.of("blame");
		ActionId compare = ActionId.of("compare");
		Map<ActionId, Descriptor> strokes = new HashMap<>();
		strokes.put(blame, Descriptor.of(SWT.CTRL | SWT.SHIFT, 'b'));
		// A null stroke stands for a cleared binding, which must survive the save rather than fall
		// back.
		strokes.put(compare, null);
		AcceleratorsConfig config = load();
		config.getMainScheme().replaceAll(strokes);
		config.flush(false);

		assertTrue(Files.isRegularFile(dir.resolve("accelerators.yml")));
		KeyBindingStore reloaded = load().getMainScheme();
		Descriptor fallback = Descriptor.of(SWT.ALT, 'x');
		// Only an id with no entry gets the fallback: blame gives its stored stroke, compare its
		// stored null, and "other" gets ALT+x.
		assertEquals(Descriptor.of(SWT.CTRL | SWT.SHIFT, 'b'), reloaded.getKeyStroke(blame, fallback));
		assertNull(reloaded.getKeyStroke(compare, fallback));
		assertEquals(fallback, reloaded.getKeyStroke(ActionId.of("other"), fallback));
	}

	@Test
	void oldIdKeystrokeMappingIsCarriedOverToTheMainList() throws Exception {
		Files.writeString(dir.resolve("accelerators.yml"), """
				main:
				  id-keystroke-mapping:
				  - id: blame
				    keystroke: CTRL+B
				""");

		// The first load reads the old id-keystroke-mapping list and flush writes it back; the
		// second load reads what was written.
		load().flush(false);

		KeyBindingStore reloaded = load().getMainScheme();
		// "CTRL+B" must come back as the CTRL mask with an upper-case 'B'.
		assertEquals(Descriptor.of(SWT.CTRL, 'B'), reloaded.getKeyStroke(ActionId.of("blame"), null));
		assertTrue(corrupt.isEmpty());
	}
}
