/*
 * Policy that filters nothing. Both checks ignore the extra flag and return true only when the
 * repository holds every given object.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoFilter implements TreeFilterPolicy {

    @Override
    public boolean checkReachable(@NotNull Set<GitOid> oids, @NotNull Repository2 repo) throws DetectionException {
        return TreeFilterPolicy.allReachable(oids, repo);
    }

    @Override
    public boolean check(@NotNull Set<GitOid> oids, boolean checkParentsAndChildren, @NotNull Repository2 repo) throws DetectionException {
        return TreeFilterPolicy.allReachable(oids, repo);
    }

    @Override
    public String toString() {
        return "none";
    }
}
