package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Determines the kind of entry (file, directory or submodule) at a path within a tree
 */
public class EntryKindResolver {
    public static final Logger log = LoggerFactory.getLogger("bravarix.operation.jgit");
    private final GitRepository repositories;

    public EntryKindResolver(@NotNull GitRepository repositories) {
        this.repositories = repositories;
    }

    @Nullable
    public EntryKind findEntryKind(@NotNull RepoPath path, @NotNull TreeRef treeRef) {
        try {
            var treeId = repositories.resolveTreeId(treeRef);

            if (treeId == null)
                return null;

            if (path.isRoot())
                return EntryKind.DIRECTORY;

            FileLookupResult lookupResult = repositories.lookup(path, false, treeId);

            if (lookupResult == null || lookupResult.getObjectId(0) == null)
                return null;

            return kindOf(lookupResult.getFileMode(0));
        } catch (DetectionException e) {
            return null;
        }
    }

    @Nullable
    private static EntryKind kindOf(EntryType fileMode) {
        if (fileMode == EntryType.REGULAR_FILE || fileMode == EntryType.EXECUTABLE_FILE || fileMode == EntryType.SYMLINK)
            return EntryKind.FILE;

        else if (fileMode == EntryType.GITLINK)
            return EntryKind.SUBMODULE;

        else if (fileMode == EntryType.TREE)
            return EntryKind.DIRECTORY;

        else
            return null;
    }
}
