/*
 * Parses Git tree objects, with one retry for a missing tree or subtree. The factory method and
 * the subtree override follow the same path. Each catches MissingObjectException, converts that
 * single id to a GitOid and calls the policy's check with checkParentsAndChildren set to true. It
 * then retries once or rethrows the original exception. A CommandException from the policy is
 * wrapped in an IOException.
 */
package bravarix;

import java.io.IOException;
import java.util.Collections;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.MutableObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclass of {@link CanonicalTreeParser} which, when a tree or subtree object is missing, consults the
 * repository's tree-filter policy and retries loading it if the policy check succeeds.
 */
public class FilteringTreeParser extends CanonicalTreeParser {

    /**
     * The repository whose policy is consulted when a subtree turns out to be missing.
     */
    private final Repository2 context;

    public static FilteringTreeParser create(@NotNull final Repository2 repository) {
        // Builds a parser with no tree loaded, holding only the repository.
        return new FilteringTreeParser(repository);
    }

    @SneakyThrows
    public static FilteringTreeParser create(
        @Nullable final byte[] bytes, @Nullable final AnyObjectId id, @NotNull final ObjectReader or, @NotNull final Repository2 repository) {
        try {
            return new FilteringTreeParser(
                bytes, id, or, repository);
        } catch (MissingObjectException e) {
            // A missing tree is retried only if the tree-filter policy check succeeds.
            if (id == null) {
                throw e;
            }
            try {
                final GitOid oid = IdConverter.toSha(id.toObjectId());
                if (repository.treeFilterPolicy().check(Collections.singleton(oid), true, repository)) {
                    // There is only one retry: if it fails again, its MissingObjectException
                    // propagates, since only CommandException is caught here.
                    return new FilteringTreeParser(
                        bytes, id, or, repository);
                }
            } catch (CommandException ce) {
                throw new IOException(ce);
            }
            throw e;
        }
    }

    private FilteringTreeParser(final Repository2 context) {
        this.context = context;
    }

    private FilteringTreeParser(
        @Nullable final byte[] raw, @Nullable final AnyObjectId treeId, @NotNull final ObjectReader reader, @NotNull final Repository2 context)
        throws IOException {
        super(raw, reader, treeId);
        this.context = context;
    }

    @Override
    @SneakyThrows
    public CanonicalTreeParser createSubtreeIterator(
        final ObjectReader objectReader, final MutableObjectId idBuffer) {
        try {
            return createSubtree(objectReader, idBuffer);
        } catch (final MissingObjectException e) {
            // A missing subtree is retried only if the tree-filter policy check succeeds.
            try {
                // After the failed base call, idBuffer holds the subtree entry's id, and that id
                // is what the policy is asked about.
                final GitOid oid = IdConverter.toSha(idBuffer.toObjectId());
                if (context.treeFilterPolicy().check(Collections.singleton(oid), true, context)) {
                    return createSubtree(objectReader, idBuffer);
                }
            } catch (CommandException ce) {
                throw new IOException(ce);
            }
            throw e;
        }
    }

    private CanonicalTreeParser createSubtree(
        final ObjectReader objectReader, final MutableObjectId idBuffer)
        throws IncorrectObjectTypeException, IOException {
        // Calls the base implementation directly, so a retry does not loop back through the
        // override above.
        return super.createSubtreeIterator(objectReader, idBuffer);
    }

}
