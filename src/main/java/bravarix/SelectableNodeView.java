package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that lists nodes and selects some of them.
 */
public interface SelectableNodeView {
	@NotNull
	Control getControl();

	@NotNull
	List getNodes();

	@Nullable
	LinkSource getSelectedNode();

	void select(boolean reveal, @NotNull LinkSource... nodes);
}
