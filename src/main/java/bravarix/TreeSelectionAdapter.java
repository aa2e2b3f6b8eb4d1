package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Joins a {@link LazyTreeView} with its model for the {@link TreeSelectionHandler}.
 */
final class TreeSelectionAdapter {
    final LazyTreeView view;
    final LazyTreeModel model;

    TreeSelectionAdapter(@NotNull LazyTreeView view, @NotNull LazyTreeModel model) {
        this.view = view;
        this.model = model;
    }

    @NotNull
    String getText(@NotNull TreeNode node) {
        final RichTextBuilder text = new RichTextBuilder();
        view.loadChildren(node, text);
        return text.getText();
    }
}
