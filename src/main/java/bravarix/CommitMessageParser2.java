package bravarix;

import org.jetbrains.annotations.NotNull;

public interface CommitMessageParser2 {
    CommitMessageParser2 defaultParser = (message) -> {
        return new KeyBindingPair(message, null);
    };

    @NotNull
    KeyBindingPair parseCommitMessageAndMetaData(@NotNull String message);
}
