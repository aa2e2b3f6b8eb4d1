/*
 * Streams a file's content from a repository into a consumer, for the path held in type and the
 * tree of the given commit. A CommandException from the read is stored in errorHolder before it is
 * rethrown wrapped in an IOException, so the caller can still recover the original error
 * afterwards.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.StreamConsumer;
import com.miratra.io.StreamProcessor;

class BlobContentReader implements StreamProcessor {
    final RepoPath type;
    final CommitInfo blob;
    final Repository2 repository;
    final ResultCallback2 errorHolder;

    BlobContentReader(
            final RepoPath type,
            final CommitInfo blob,
            final Repository2 repository,
            final ResultCallback2 errorHolder) {
        this.type = type;
        this.blob = blob;
        this.repository = repository;
        this.errorHolder = errorHolder;
    }

    @Override
    @Nullable
    public Object process(final @NotNull @SuppressWarnings("NullableProblems") StreamConsumer consumer) throws IOException {
        try {
            return Repository2.readFile(
                    this.type,
                    blob.getTreeId(),
                    repository,
                    StreamReader.adapt(consumer));
        } catch (final CommandException e) {
            errorHolder.set(e);
            throw new IOException(e);
        }
    }
}
