/*
 * Holds one reference update: the ref name and its old and new object ids. Either id may be null,
 * and only the ids have getters.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefChange {

    @Nullable private final GitOid oldId;
    @Nullable private final GitOid newId;
    @NotNull private final String refName;

    public RefChange(@Nullable final GitOid oldId, @Nullable final GitOid newId, @NotNull final String refName) {
        this.oldId = oldId;
        this.newId = newId;
        this.refName = refName;
    }

    @Nullable
    public GitOid getOldId() {
        return oldId;
    }

    @Nullable
    public GitOid getNewId() {
        return newId;
    }
}
