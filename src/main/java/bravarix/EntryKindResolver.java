/*
 * Resolves a tree reference to a tree id through the repository, then classifies the entry at a
 * path within that tree as file, directory or submodule. The root path counts as a directory once
 * its tree resolves. An unresolvable tree, a missing entry, an unlisted file mode or a
 * DetectionException all give null rather than an error.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
    Determines the kind of entry (file, directory or submodule) at a path within a tree
 */
public class EntryKindResolver {
    public static final Logger log = LoggerFactory.getLogger("bravarix.operation.jgit");
    private final Repository2 repositories;

    public EntryKindResolver(@NotNull Repository2 repositories) {
        this.repositories = repositories;
    }

    @Nullable
    public EntryKind findEntryKind(@NotNull RepoPath path, @NotNull TreeRef treeRef) {
        try {
            var treeId = repositories.resolveTreeRef(treeRef);

            if (treeId == null)
                return null;

            if (path.isRoot())
                return EntryKind.DIRECTORY;

            TreeEntryFinder lookupResult = repositories.lookupFile(path, false, treeId);

            // A lookup result with no object id at index 0 is handled the same as no result at
            // all, so an absent path yields null.
            if (lookupResult == null || lookupResult.getObjectId(0) == null)
                return null;

            return kindOf(lookupResult.getFileMode(0));
        } catch (DetectionException e) {
            return null;
        }
    }

    @Nullable
    private static EntryKind kindOf(FileType fileMode) {
        // Symlinks and executables count as files and gitlinks as submodules; any mode not listed
        // here maps to null.
        if (fileMode == FileType.REGULAR_FILE || fileMode == FileType.EXECUTABLE_FILE || fileMode == FileType.SYMLINK)
            return EntryKind.FILE;

        else if (fileMode == FileType.GITLINK)
            return EntryKind.SUBMODULE;

        else if (fileMode == FileType.TREE)
            return EntryKind.DIRECTORY;

        else
            return null;
    }
}
