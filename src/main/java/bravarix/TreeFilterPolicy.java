package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TreeFilterPolicy {

    TreeFilterPolicy NONE = new NoFilter();

    static TreeFilterPolicy noTrees(@NotNull TreeFilterPolicy delegate) {
        return new NoTreesFilter(delegate);
    }

    boolean checkReachable(@NotNull Set<Labeled> oids, @NotNull Repository2 repo);
    boolean check(@NotNull Set<Labeled> oids, boolean checkParentsAndChildren, @NotNull Repository2 repo);

    static boolean allReachable(@NotNull Set<Labeled> oids, @NotNull Repository2 repo) {
        for (Labeled oid : oids) {
            if (!repo.contains(oid)) {
                return false;
            }
        }
        return true;
    }
}
