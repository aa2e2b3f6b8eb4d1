package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Lists {
	private Lists() {
	}

	/**
	 * True when both are null, or both hold the same elements (by identity) in the same order.
	 */
	public static boolean sameContents(@Nullable List<?> a, @Nullable List<?> b) {
		// If either list is null, the result is true only when both are null.
		if (a == null || b == null) {
			return a == b;
		}
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			// Elements are compared by identity, so equal but distinct objects make the lists
			// differ.
			if (a.get(i) != b.get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes the target hold exactly the given items.
	 */
	public static <T> void replace(@NotNull Collection<T> target, @NotNull Collection<? extends T> items) {
		// Clears the target before adding, so its earlier contents are dropped.
		target.clear();
		target.addAll(items);
	}

	@NotNull
	public static <T> List<T> copy(@NotNull Collection<? extends T> items) {
		return new ArrayList<>(items);
	}

	@NotNull
	public static <T> List<T> sortedCopy(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
		final List<T> result = new ArrayList<>(items);
		result.sort(comparator);
		return result;
	}

	/**
	 * Same as sortedCopy: the input collection is left unchanged and a new sorted list is
	 * returned.
	 */
	@NotNull
	public static <T> List<T> sorted(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
		return sortedCopy(items, comparator);
	}
}
