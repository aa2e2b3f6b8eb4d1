package bravarix;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link CommitLoader} is a facility for loading commits from a {@link
 * Repository2}. After the use of it is finished you need to call the {@link
 * #close()} method on this facility.
 *
 * Since CommitLoaders are tied to the lifetime of the underlying repository,
 * they become meaningless when the repository gets closed. The validity of the
 * instance of CommitLoader is thus supervised with a {@link RepositoryHandle2}
 * object. When the repository gets disposed, all attempts to use it result in
 * an assertion error.
 */
public class CommitLoader {

    private RevWalk walk;
    private int size;
    @NotNull private final RepositoryHandle2 handle;

    /**
     * Create a new CommitLoader tied to the given repository.
     */
    CommitLoader(@NotNull RevWalk walk, @NotNull RepositoryHandle2 handle) {
        this.walk = walk;
        this.handle = handle;
    }

    /**
     * Parse a commit, given its object id specified by some labeled object.
     */
    public RevCommit parseCommit(@NotNull GitOid oid) throws MissingObjectException, IncorrectObjectTypeException {
        return parseCommit(IdConverter.toObjectId(oid));
    }

    /**
     * Parse a commit, given its object id.
     */
    @SneakyThrows
    public RevCommit parseCommit(@NotNull ObjectId oid) throws MissingObjectException, IncorrectObjectTypeException {
        handle.checkUsable();
        size++;
        return walk.parseCommit(oid);
    }

    public int size() {
        return size;
    }

    /**
     * Disposes of this commit loader. All commits previously parsed by that
     * loader can still be used, but calling one of its methods is an error.
     */
    public void close() {
        walk = null;
    }
}
