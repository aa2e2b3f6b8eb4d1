/*
 * A label of the graph with head, current, tag and peeled flags, its source and full name, and a
 * visit hook taking a CellRenderer2.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphLabel {
	boolean isHead();

	boolean isCurrent();

	@Nullable
	SignatureStatus getTag();

	boolean isPeeled();

	@NotNull
	String getSource();

	@NotNull
	String getFullName();

	void visit(@NotNull CellRenderer2 visitor);
}
