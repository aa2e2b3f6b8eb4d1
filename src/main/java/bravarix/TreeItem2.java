package bravarix;

import org.jetbrains.annotations.NotNull;

public class TreeItem2 extends AbstractTreeItem {

    private PersonIdentity author;
    private String path;

    private KeyedValue parent;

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
        path = commit.getNormalizedMessage();
        author = commit.getAuthorIdent();
    }

    public KeyedValue getParent() {
        return parent;
    }

    public void setParent(KeyedValue parent) {
        this.parent = parent;
    }
}
