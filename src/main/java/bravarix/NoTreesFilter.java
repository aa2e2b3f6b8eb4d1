/*
 * Wraps another policy. Reachability questions go to the delegate, while check skips the delegate
 * and the flag and only tests that every object exists. When wrapping NONE, toString gives "no
 * trees (none)".
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoTreesFilter implements TreeFilterPolicy {
    final TreeFilterPolicy delegate;

    NoTreesFilter(TreeFilterPolicy delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean checkReachable(@NotNull Set<GitOid> oids, @NotNull Repository2 repo) throws DetectionException {
        return delegate.checkReachable(oids, repo);
    }

    @Override
    public boolean check(@NotNull Set<GitOid> oids, boolean checkParentsAndChildren, @NotNull Repository2 repo) throws DetectionException {
        return TreeFilterPolicy.allReachable(oids, repo);
    }

    @Override
    public String toString() {
        return "no trees (" + delegate + ")";
    }
}
