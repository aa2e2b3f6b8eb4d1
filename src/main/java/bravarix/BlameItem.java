package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the Navigation log's ref list: a ref group entry, or the "more" row.
 */
public interface BlameItem {

    boolean isMore();

    boolean isDisabled();

    @Nullable
    SignatureStatus getSignature();

    boolean isCurrent();

    @NotNull
    String getText();

    @NotNull
    String getKey();

    void describe(@NotNull NoticeBuilder builder);
}
