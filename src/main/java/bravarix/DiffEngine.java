package bravarix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.MyersDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Line diff of two texts, lines compared by an {@link Equator}.
 */
public final class DiffEngine {

	@NotNull private final List<Edit> edits;

	private DiffEngine( @NotNull List<Edit> edits ) {
		this.edits = edits;
	}

	@NotNull
	public List<Edit> getEdits() {
		return edits;
	}

	/**
	 * @param minimal  the minimal edit script (Myers) instead of the histogram diff
	 * @param fallback where the histogram diff meets too many equal lines it falls back to Myers;
	 *                 without the fallback such a region becomes one replacing edit
	 */
	@NotNull
	public static DiffEngine diff( @NotNull List<String> before, @NotNull List<String> after, @NotNull Equator equator, boolean minimal, boolean fallback ) {
		DiffAlgorithm algorithm;
		if (minimal) {
			algorithm = MyersDiff.INSTANCE;
		} else {
			HistogramDiff histogram = new HistogramDiff();
			histogram.setFallbackAlgorithm(fallback ? MyersDiff.INSTANCE : null);
			algorithm = histogram;
		}
		return new DiffEngine(algorithm.diff(new LineComparator(equator), new Lines(before), new Lines(after)));
	}

	@NotNull
	public static List<Edit> sortEdits( @NotNull List<Edit> edits ) {
		List<Edit> sorted = new ArrayList<>(edits);
		sorted.sort(Comparator.comparingInt(Edit::getBeginA).thenComparingInt(Edit::getBeginB));
		return sorted;
	}

	private static final class Lines extends Sequence {
		final List<String> lines;

		Lines( List<String> lines ) {
			this.lines = lines;
		}

		@Override
		public int size() {
			return lines.size();
		}
	}

	private static final class LineComparator extends SequenceComparator<Lines> {
		private final Equator equator;

		LineComparator( Equator equator ) {
			this.equator = equator;
		}

		@Override
		public boolean equals( Lines a, int ai, Lines b, int bi ) {
			return equator.areEqual(a.lines.get(ai), b.lines.get(bi));
		}

		@Override
		public int hash( Lines seq, int index ) {
			String line = seq.lines.get(index);
			return equator.hash(line, 0, line.length());
		}
	}
}
