/*
 * Collects tree ids and walk options, then builds one JGit TreeWalk over them, wrapped in a
 * TreeEntryFinder. addTree checks that each id names a tree, retries once when the repository's
 * tree filter policy check succeeds after a missing object, and returns the tree's index. build
 * must be called after all trees and options are set, and only once per factory.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/** Initializes and builds {@link TreeWalk}-instances. */
public class TreeWalkFactory {

    @NotNull private final Repository2 repository;
    @NotNull private final Supplier walkSupplier;
    @NotNull private final Supplier optionsSupplier;
    private final List trees;

    private TreeEntryFinder result;
    private boolean recursive;
    private TreeFilter filter;

    TreeWalkFactory(
            @NotNull Repository2 repository,
            @NotNull Supplier walkSupplier,
            @NotNull Supplier optionsSupplier) {
        trees = new ArrayList<>();
        this.repository = repository;
        this.walkSupplier = walkSupplier;
        this.optionsSupplier = optionsSupplier;
    }

    @SneakyThrows
    public TreeEntryFinder build() {
        TreeWalk walk = (TreeWalk) walkSupplier.get();
        if (recursive) {
            walk.setRecursive(true);
        }
        if (filter != null) {
            walk.setFilter(filter);
        }

        // Trees are added in the order addTree recorded them, so the index it returned is the
        // tree's position in the walk.
        for (GitOid treeId : (List<GitOid>) trees) {
            try {
                CanonicalTreeParser parser = FilteringTreeParser.create(repository);
                parser.reset(walk.getObjectReader(), IdConverter.toObjectId(treeId));
                walk.addTree(parser);
            } catch (IOException e) {
                throw new DetectionException(e);
            }
        }
        Assertions.check(result == null);
        result = new TreeEntryFinder(walk, (RepositoryHandle2) optionsSupplier.get());
        return result;
    }

    public int addTree(@NotNull GitOid tree) throws DetectionException {
        try {
            try {
                return addVerifiedTree(tree);
            } catch (MissingObjectException e) {
                // Try to fetch the missing object, then retry.
                if (repository.treeFilterPolicy()
                        .check(
                                Collections.singleton(tree),
                                true,
                                repository)) {
                    // If the object is still absent, the retry throws MissingObjectException
                    // again, and it is wrapped below.
                    return addVerifiedTree(tree);
                } else {
                    // When the policy check returns false, the original MissingObjectException is
                    // rethrown and then wrapped as a DetectionException.
                    throw e;
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new DetectionException(e);
        }
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void filterAnyDiff() {
        // With ANY_DIFF the walk skips entries that are identical in every tree.
        this.filter = TreeFilter.ANY_DIFF;
    }

    public int treeCount() {
        return trees.size();
    }

    private int addVerifiedTree(@NotNull GitOid tree) throws DetectionException, IOException {

        // Any object that is not a tree, such as a commit or blob id, is rejected before it is
        // recorded.
        if (!(repository.parseAny(IdConverter.toObjectId(tree)) instanceof RevTree)) {
            throw new DetectionException(tree.getLabel() + " is no 'tree'-object.");
        }

        trees.add(tree);
        // Index of the tree just added, counting from 0.
        return trees.size() - 1;
    }
}
