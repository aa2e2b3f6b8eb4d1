/*
 * Tree node for one commit. load fills the author and path from a CommitInfo, addParent collects
 * parents, and link later turns them into child links in one breadth-first pass.
 */
package bravarix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TreeItem2 extends AbstractTreeItem {

    private PersonIdentity author;
    private String path;

    private KeyedValue parent;
    private final List<TreeItem2> unlinkedParents = new ArrayList<>();

    public TreeItem2(@NotNull GitOid id, @NotNull BlameMapper mapper) {
        super(id, mapper);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public PersonIdentity getAuthor() {
        return author;
    }

    public void load(@NotNull CommitInfo commit) {
        // The path field is filled from the commit's normalized message.
        path = commit.getNormalizedMessage();
        author = commit.getAuthorIdent();
    }

    public KeyedValue getParent() {
        return parent;
    }

    public void setParent(KeyedValue parent) {
        this.parent = parent;
    }

    void addParent(@NotNull TreeItem2 parent) {
        // Parents are only queued here; no child links exist until link runs.
        unlinkedParents.add(parent);
    }

    // links each commit reachable from the root to its parents, once
    public static void link(@NotNull TreeItem2 root) {
        // Breadth-first from the root. A parent shared by two children is queued twice, but the
        // second visit finds its list empty and adds nothing.
        final Deque<TreeItem2> pending = new ArrayDeque<>();
        pending.add(root);
        while (!pending.isEmpty()) {
            final TreeItem2 item = pending.remove();
            for (TreeItem2 parent : item.unlinkedParents) {
                parent.addChild(item);
                pending.add(parent);
            }
            // Clearing the list makes a repeat call to link add nothing for items already linked.
            item.unlinkedParents.clear();
        }
    }
}
