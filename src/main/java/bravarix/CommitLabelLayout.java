/*
 * Supplies the width of the label column and, for a ref node, its ref pairs and comment, by
 * delegating to the two sources given at construction.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitLabelLayout implements LabelLayout {
    private final RefPairSource refSource;
    private final CommentProvider commentSource;
    /**
     * This must be set before either width method is called, because both of them read it.
     */
    Control control;

    protected CommitLabelLayout(RefPairSource refSource, CommentProvider commentSource) {
        this.refSource = refSource;
        this.commentSource = commentSource;
    }

    @Override
    public int getMaxWidth() {
        return computeLabelWidth();
    }

    @Override
    public int computeLabelWidth() {
        // Example: a control 800 pixels wide gives 200, which is used unless MAX_REFS_LENGTH
        // characters need more width.
        return Math.max(LogGraphProps.MAX_REFS_LENGTH * ScaleUtil.getCharWidth(this.control), this.control.getSize().x / 4);
    }

    @NotNull
    public List getRefPairs(@NotNull RefNode node) {
        List refPairs = this.refSource.createRefPairs(node);
        return refPairs;
    }

    @Nullable
    public RefComment getComment(@NotNull RefNode node) {
        return this.commentSource.getComment(node);
    }

    @Override
    @Nullable
    public RefComment getComment(@NotNull LabelNode node) {
        // Callers must pass RefNode instances; any other LabelNode fails the cast.
        return this.getComment((RefNode)node);
    }

    @Override
    @NotNull
    public List getRefPairs(@NotNull LabelNode node) {
        return this.getRefPairs((RefNode)node);
    }
}
