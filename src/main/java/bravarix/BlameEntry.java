/*
 * One selectable blame row for a ref, shown either alone or as a range back to a starting commit.
 * It reports itself as neither the more row nor disabled. Its description names the commit, adds
 * the starting commit when there is one, and says where grouping is configured.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameEntry implements BlameItem {

    /**
     * Package-visible because BlameModel reads it directly when building each RowEntry.
     */
    final String text;
    private final CommitRef commit;
    private final CommitRef previousCommit;
    private final boolean current;
    @Nullable
    private final SignatureStatus signature;
    public BlameEntry(@NotNull String text, @NotNull CommitRef commit, @Nullable CommitRef previousCommit, boolean current, @Nullable SignatureStatus signature) {
        this.text = text;
        this.commit = commit;
        this.previousCommit = previousCommit;
        this.current = current;
        this.signature = signature;
    }

    @Override
    public boolean isMore() {
        return false;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    @Nullable
    public SignatureStatus getSignature() {
        return signature;
    }

    @Override
    public boolean isCurrent() {
        return current;
    }

    @Override
    public @NotNull String getText() {
        return text;
    }

    @Override
    public @NotNull String getKey() {
        return '\0' + text;
    }

    @Override
    public void describe(@NotNull NoticeBuilder builder) {
        builder.append("This is the state of the file as present in ");
        builder.appendBoldText(commit.getShortName());
        // previousCommit is null for entries built one per ref, so only one name is printed. For a
        // collapsed entry with commit "v2" and starting commit "v1", the text reads "present in
        // v2...v1.".
        if(previousCommit != null) {
            builder.append("...");
            builder.appendBoldText(previousCommit.getShortName());
        }
        builder.append(".");
        builder.appendNewlines(2);
        builder.append("The " + TagGroupingLabels.getName() + " can be configured by " + TagGroupingLabels.getViewLabel());
    }
}
