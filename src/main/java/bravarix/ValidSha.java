/*
 * Concrete GitOid that IdConverter builds from a JGit id or five ints, and the only type it
 * unwraps.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

final class ValidSha extends CommitRef2 implements GitOid {
    ValidSha(@NotNull AnyObjectId id) {
        super(id);
    }

    ValidSha(int p1, int p2, int p3, int p4, int p5) {
        super(p1, p2, p3, p4, p5);
    }

    @Override
    public String getLabel() {
        return name();
    }
}
