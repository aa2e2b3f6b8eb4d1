package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoFilter implements TreeFilterPolicy {

    @Override
    public boolean checkReachable(@NotNull Set<Labeled> oids, @NotNull Repository2 repo) {
        return TreeFilterPolicy.allReachable(oids, repo);
    }

    @Override
    public boolean check(@NotNull Set<Labeled> oids, boolean checkParentsAndChildren, @NotNull Repository2 repo) {
        return TreeFilterPolicy.allReachable(oids, repo);
    }

    @Override
    public String toString() {
        return "none";
    }
}
