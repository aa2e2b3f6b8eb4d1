package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of a {@link LazyTreeView}: children loaded on request, tooltips and the node to select first.
 */
public interface LazyTreeModel {
    @Nullable
    SelectableItem getSelectedObject();

    void loadChildren(@NotNull TreeNode node, @NotNull SubnodeAdder adder, @NotNull CellRenderer2 renderer);

    void fillTooltip(@NotNull TreeNode node, @NotNull RichTextBuilder builder);
}
