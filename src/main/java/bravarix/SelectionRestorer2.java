/*
 * Restores selection, focus and top row when the list's items are replaced, matching items by
 * their getSource value. Before calling the superclass it records the selected sources, the
 * focused source and the source at topIndex; afterwards it finds those sources in items and falls
 * back to the first item. The returned selection lists survivors in their old order.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class SelectionRestorer2 extends AbstractNodeSelector {
	public SelectionRestorer2(Composite control, RowRenderer rowRenderer) {
		super(control, rowRenderer);
	}

	@Override
	protected IndexPair replaceItems(@NotNull List rawItems, List oldItems, @NotNull Set rawSelection) {
		List<LinkSource> items = rawItems;
		Set<LinkSource> selection = rawSelection;
		Set<Object> oldSelectionIds = new HashSet<>();

		for (LinkSource commitNode : selection) {
			oldSelectionIds.add(commitNode.getSource());
		}

		Object oldAnchorId = focused != null ? (((LinkSource) focused).getSource()) : null;

		// True only when scrolled to the top with nothing selected; the view then stays at the
		// top.
		boolean selectTop = topIndex == 0 && selection.isEmpty();

		Object lastSelected;

		if (topIndex < items.size()) {
			lastSelected = ((LinkSource) items.get(topIndex)).getSource();
		} else {
			// Past the end, the last item's source is used instead.
			lastSelected = items.size() > 0 ? ((LinkSource) items.get(items.size() - 1)).getSource() : 0;
		}

		super.replaceItems(rawItems, oldItems, rawSelection);

		Set<LinkSource> newSelection = new HashSet<>();
		focused = null;

		LinkSource newFocused;

		if (items.isEmpty()) {
			topIndex = 0;
		} else {
			int bestIdx = -1;
			int newLastSelectedIdx = -1;

			// With duplicate sources, the last match wins for focus and for bestIdx.
			for (int i = 0; i < items.size(); i++) {
				LinkSource commit = items.get(i);

				Object id = commit.getSource();

				if (oldSelectionIds.contains(id)) {
					newSelection.add(commit);
				}

				if (Objects.equals(oldAnchorId, id)) {
					focused = commit;
					newLastSelectedIdx = i;
				}

				if (Objects.equals(lastSelected, id)) {
					bestIdx = i;
				}
			}

			newFocused = (LinkSource) focused;

			// With no focused match, focus falls back to the first item, which is also selected
			// when nothing else matched.
			if (focused == null && items.size() > 0) {
				focused = newFocused = items.get(0);
			}

			if (focused != null && newSelection.isEmpty()) {
				newSelection.add(newFocused);
			}

			// Precedence is keep top, then lastSelected's new index, then the focused index, then
			// 0; for example, lastSelected at 7 and focus at 3 give 7.
			if (selectTop) {
				topIndex = 0;
			} else if (bestIdx >= 0) {
				topIndex = bestIdx;
			} else if (newLastSelectedIdx >= 0) {
				topIndex = newLastSelectedIdx;
			} else {
				topIndex = 0;
			}

			if (topIndex >= items.size()) {
				topIndex = items.size() - 1;
			}
		}

		anchor = (LinkSource) focused;

		Map<Object, Integer> oldIndexes = toIndexMap(selection);
		Map<Object, Integer> newIndexes = toIndexMap(newSelection);

		//noinspection DataFlowIssue
		return new IndexPair(new LinkedHashSet<>(CollectionUtil.sorted(new ArrayList<>(newSelection), (a, b) -> {
			// Old members sort by their old set position first; the fallback focused item, absent
			// from the old selection, sorts after them by new position.
			Object idA = a.getSource();
			Object idB = b.getSource();
			Integer oldIdxA = oldIndexes.get(idA);
			Integer oldIdxB = oldIndexes.get(idB);

			if (oldIdxA != null && oldIdxB != null) {
				return oldIdxA.compareTo(oldIdxB);
			} else if (oldIdxA != null) {
				return -1;
			} else if (oldIdxB != null) {
				return 1;
			} else {
				Integer newIdxA = newIndexes.get(idA);
				Integer newIdxB = newIndexes.get(idB);
				return Assertions.notNull(newIdxA).compareTo(Assertions.notNull(newIdxB));
			}
		})), false);
	}

	@NotNull
	private static Map<Object, Integer> toIndexMap(@NotNull Set<LinkSource> selection) {
		Map<Object, Integer> map = new HashMap<>();
		int i = 0;

		for (LinkSource commitNode : selection) {
			map.put(commitNode.getSource(), i++);
		}

		return map;
	}
}
