package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A sort column's id and direction, as a FilteredTree reports and restores its sort and as the
 * column layout saves it.
 */
public final class SortColumn {
	private final String columnId;
	private final boolean descending;

	public SortColumn(@NotNull String columnId, boolean descending) {
		this.columnId = columnId;
		this.descending = descending;
	}

	@NotNull
	public String getColumnId() {
		return columnId;
	}

	public boolean isDescending() {
		return descending;
	}
}
