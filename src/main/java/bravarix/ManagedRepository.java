/*
 * Acquires a repository handle from the pool for a path and tree-filter policy when constructed,
 * and releases it on close, so it fits try-with-resources. getRepository hands the handle out only
 * after checkValid passes.
 */
package bravarix;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public final class ManagedRepository implements Closeable {
    private static final Logger log = LoggerFactory.getLogger("bravarix.repository");
    private final RepositoryHandle repository;

    public ManagedRepository(@NotNull FilePath path, @NotNull RepositoryPool repositoryPool, @NotNull TreeFilterPolicy mode) {
        repository = repositoryPool.acquire(path.getPath(), mode);
    }

    @Override
    public void close() {
        repository.release();
    }

    public RepositoryHandle getRepository() throws DetectionException {
        repository.checkValid();
        return repository;
    }
}
