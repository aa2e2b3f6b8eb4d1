/*
 * Sentinel row standing for more results: isMore is true, its text is "<More>", it has no
 * signature, it is never current and its description is empty.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MoreItem implements BlameItem {
    @Override
    public boolean isMore() {
        return true;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    @Nullable
    public SignatureStatus getSignature() {
        return null;
    }

    @Override
    public boolean isCurrent() {
        return false;
    }

    @Override
    public @NotNull String getText() {
        return "<More>";
    }

    @Override
    public @NotNull String getKey() {
        return '\uFFFF' + getText();
    }

    @Override
    public void describe(@NotNull NoticeBuilder builder) {

    }
}
