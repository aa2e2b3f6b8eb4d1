package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.JGitIllegalArgumentException;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/** Initializes and builds {@link TreeWalk}-instances. */
public class TreeWalkFactory {

    @NotNull private final GitRepository repository;
    @NotNull private final Supplier walkSupplier;
    @NotNull private final Supplier optionsSupplier;
    private final List trees;

    private FileLookupResult result;
    private boolean recursive;
    private TreeFilter filter;

    TreeWalkFactory(
            @NotNull GitRepository repository,
            @NotNull Supplier walkSupplier,
            @NotNull Supplier optionsSupplier) {
        trees = new ArrayList<>();
        this.repository = repository;
        this.walkSupplier = walkSupplier;
        this.optionsSupplier = optionsSupplier;
    }

    @SneakyThrows
    public FileLookupResult build() {
        TreeWalk walk = (TreeWalk) walkSupplier.get();
        if (recursive) {
            walk.setRecursive(true);
        }
        if (filter != null) {
            walk.setFilter(filter);
        }

        for (GitOid treeId : (List<GitOid>) trees) {
            try {
                CanonicalTreeParser parser = FilteringTreeParser.create(repository);
                parser.reset(walk.getObjectReader(), OidConverter.toObjectId(treeId));
                walk.addTree(parser);
            } catch (IOException e) {
                throw new DetectionException(e);
            }
        }
        Assertions.check(result == null);
        result = new FileLookupResult(walk, (FileLookupOptions) optionsSupplier.get());
        return result;
    }

    public int addTree(@NotNull GitOid tree) throws DetectionException {
        try {
            try {
                return addVerifiedTree(tree);
            } catch (MissingObjectException e) {
                // Try to fetch the missing object, then retry.
                if (repository.getObjectFetcher()
                        .fetchObjects(
                                Collections.singleton(tree),
                                true,
                                repository)) {
                    return addVerifiedTree(tree);
                } else {
                    throw e;
                }
            }
        } catch (IOException | JGitIllegalArgumentException e) {
            throw new DetectionException(e);
        }
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void filterAnyDiff() {
        this.filter = TreeFilter.ANY_DIFF;
    }

    public int treeCount() {
        return trees.size();
    }

    private int addVerifiedTree(@NotNull GitOid tree) throws DetectionException {

        if (!(repository.parseObject(OidConverter.toLookupId(tree)) instanceof RevTree)) {
            throw new DetectionException(tree.getName() + " is no 'tree'-object.");
        }

        trees.add(tree);
        return trees.size() - 1;
    }
}
