package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group of refs of a file's ref list: the index of its pattern in the tag grouping config, its member refs and, for a collapsed group, the refs it stands for
 * (the first one the group starts at).
 */
public final class GroupEntry {
    private final int index;
    private final List<CommitRef> refs;
    @Nullable
    private final List<CommitRef> history;

    public GroupEntry(int index, @NotNull List<CommitRef> refs, @Nullable List<CommitRef> history) {
        this.index = index;
        this.refs = refs;
        this.history = history;
    }

    public int getIndex() {
        return index;
    }

    @NotNull
    public List<CommitRef> getRefs() {
        return refs;
    }

    @Nullable
    public List<CommitRef> getHistory() {
        return history;
    }
}
