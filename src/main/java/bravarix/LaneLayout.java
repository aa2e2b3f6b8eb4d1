/*
 * Makes two passes over the rows: the first records each lane's last row index, and the second
 * walks the rows from the top, giving a lane its current column, else the lowest freed column,
 * else a new one at the end.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Gives each lane of the rows a column, which is free again below the lane's last row.
 */
public class LaneLayout {
	private final NodeModel model;

	public LaneLayout(@NotNull NodeModel model) {
		this.model = model;
	}

	public void layout(@NotNull List rows) {
		final Map<ColorPalette, Integer> lastRows = new HashMap<>();
		for (int i = 0; i < rows.size(); i++) {
			lastRows.put(model.nodeOf(rows.get(i)), i);
		}
		final List<ColorPalette> columns = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			final ColorPalette lane = model.nodeOf(rows.get(i));
			int column = columns.indexOf(lane);
			if (column < 0) {
				column = columns.indexOf(null);
				if (column < 0) {
					column = columns.size();
					columns.add(lane);
				} else {
					columns.set(column, lane);
				}
				lane.setColumn(column);
			}
			// For lanes A, B, A, C, A takes column 0 and B column 1, B frees column 1 at its last
			// row, A frees column 0, and C then reuses column 0.
			if (lastRows.get(lane) == i) {
				columns.set(column, null);
			}
		}
	}
}
