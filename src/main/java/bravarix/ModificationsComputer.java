package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/**
 * The changed parts within the lines that the line edits replace, for the before (first) and
 * after (second) side.
 */
public final class ModificationsComputer {

	private ModificationsComputer() {
	}

	/**
	 * @param edits   the line edits, sorted
	 * @param skipped edits whose lines are left uncompared
	 * @param byChars compare characters rather than words
	 */
	@NotNull
	public static IndexPair<SpanAssigner, SpanAssigner> compute( @NotNull SequencePair lines, @NotNull List<Edit> edits, @NotNull Set<Edit> skipped,
																 @NotNull CompareOptions settings, boolean byChars, @NotNull DiffFlags flags ) throws AlgorithmException {
		List<Edit> compared = new ArrayList<>();
		for (Edit edit : edits) {
			if (edit.getEndA() > lines.before.size() || edit.getEndB() > lines.after.size()) {
				throw new AlgorithmException("Edit " + edit + " lies outside the texts of " + lines.before.size() + " and " + lines.after.size() + " lines");
			}
			if (!skipped.contains(edit)) {
				compared.add(edit);
			}
		}
		InlineChangeDetector.Result result = InlineChangeDetector.detect(lines.before, lines.after, !byChars, compared, settings, () -> {
		});
		return new IndexPair<>(result.a, result.b);
	}
}
