/*
 * Holds one grid track's size, stretch mode and gap, together with the controls and nested layouts
 * added to it. Entries are filled through the add methods and read through the iterators. Disposed
 * controls are dropped each time the controls are read.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row or column of a TableGridLayout with the controls and nested layouts placed in it alone.
 */
final class GridEntry {
	private final int size;
	private final StretchMode stretch;
	@Nullable
	private final Gap gap;
	private final List<Control> controls = new ArrayList<>();
	private final List<TableGridLayout> layouts = new ArrayList<>();

	GridEntry(int size, @NotNull StretchMode stretch, @Nullable Gap gap) {
		this.size = size;
		this.stretch = stretch;
		this.gap = gap;
	}

	int getSize() {
		return size;
	}

	@NotNull
	StretchMode getStretch() {
		return stretch;
	}

	void addControl(@NotNull Control control) {
		controls.add(control);
	}

	void addLayout(@NotNull TableGridLayout layout) {
		layouts.add(layout);
	}

	Iterator<Control> getControls() {
		// Pruning here keeps later layout passes from sizing disposed widgets. The returned
		// iterator is live, so its remove also removes from the entry.
		controls.removeIf(Control::isDisposed);
		return controls.iterator();
	}

	Iterator<TableGridLayout> getNestedLayouts() {
		// Nested layouts are never pruned.
		return layouts.iterator();
	}
}
