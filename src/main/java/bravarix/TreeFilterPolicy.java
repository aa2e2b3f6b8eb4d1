/*
 * Decides whether a set of object ids may be used; NONE and noTrees provide the built-in policies.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TreeFilterPolicy {

    TreeFilterPolicy NONE = new NoFilter();

    static TreeFilterPolicy noTrees(@NotNull TreeFilterPolicy delegate) {
        return new NoTreesFilter(delegate);
    }

    boolean checkReachable(@NotNull Set<GitOid> oids, @NotNull Repository2 repo) throws DetectionException;
    boolean check(@NotNull Set<GitOid> oids, boolean checkParentsAndChildren, @NotNull Repository2 repo) throws DetectionException;

    /**
     * Stops at the first absent id, and an empty set yields true. For ids {a, b} where a is
     * missing, it returns false without looking up b.
     */
    static boolean allReachable(@NotNull Set<GitOid> oids, @NotNull Repository2 repo) throws DetectionException {
        for (GitOid oid : oids) {
            if (!repo.hasObject(oid)) {
                return false;
            }
        }
        return true;
    }
}
