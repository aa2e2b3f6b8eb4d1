/*
 * A history-graph commit node that returns its BlameMapper as its source and holds a mutable order
 * value. Its timestamp comes from the author's date, so subclasses supply only the path and the
 * author.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of a file's history graph, linking to the blame it stands for.
 */
public abstract class AbstractTreeItem extends CommitNode {
    @NotNull
    private final BlameMapper mapper;
    /**
     * Starts at 0, and setOrder only stores it.
     */
    private long order;

    protected AbstractTreeItem(@NotNull GitOid id, @NotNull BlameMapper mapper) {
        super(id);
        this.mapper = mapper;
    }

    @Nullable
    public abstract String getPath();

    @Nullable
    public abstract PersonIdentity getAuthor();

    @Override
    public long getTimestamp() {
        // A commit without an author gets timestamp 0; otherwise the author date is given in
        // milliseconds.
        final PersonIdentity author = getAuthor();
        return author != null ? author.getWhen().getTime() : 0;
    }

    @Override
    @NotNull
    public Object getSource() {
        return mapper;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
