package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A point in a TableView: the row's item, the column (x in units of the row height) and the y
 * offset within the row.
 */
public final class CellLocation {
	@NotNull
	public final Object row;
	public final Object column;
	public final Object offset;

	public CellLocation(@NotNull Object row, Object column, Object offset) {
		this.row = row;
		this.column = column;
		this.offset = offset;
	}
}
