/*
 * Splits raw commit messages into text and metadata; defaultParser keeps the text whole and gives
 * null metadata.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface CommitMessageParser2 {
    CommitMessageParser2 defaultParser = (message) -> {
        return new IndexPair(message, null);
    };

    @NotNull
    IndexPair parseCommitMessageAndMetaData(@NotNull String message);
}
