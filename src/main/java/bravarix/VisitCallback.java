package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface VisitCallback {
    boolean accept(@NotNull Object subtree, RenameCandidate[] entries, @NotNull List list, boolean isolatedChanges);
}
