package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefChange {

    @Nullable private final Labeled oldId;
    @Nullable private final Labeled newId;
    @NotNull private final String refName;

    public RefChange(@Nullable final Labeled oldId, @Nullable final Labeled newId, @NotNull final String refName) {
        this.oldId = oldId;
        this.newId = newId;
        this.refName = refName;
    }

    @Nullable
    public Labeled getOldId() {
        return oldId;
    }

    @Nullable
    public Labeled getNewId() {
        return newId;
    }
}
