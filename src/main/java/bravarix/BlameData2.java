/*
 * Bundles the results of BlameModel.loadBlame: the built model, two ref-group indexes, the tag
 * grouping config and the branch tracking data. Each field is set once in the constructor and
 * returned unchanged by its getter.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class BlameData2 {
    @NotNull
    private final BlameModel history;
    /**
     * In loadBlame, the left index is built by the filter created with MappingOptions.DEFAULT. The
     * right index comes from the MappingOptions.ALTERNATE filter.
     */
    @NotNull
    private final RefGroupIndex leftSnapshot;
    @NotNull
    private final RefGroupIndex rightSnapshot;
    @NotNull
    private final TagGroupingConfig lookup;
    @NotNull
    private final BranchTracking refs;

    public BlameData2(@NotNull BlameModel history, @NotNull RefGroupIndex leftSnapshot, @NotNull RefGroupIndex rightSnapshot, @NotNull TagGroupingConfig lookup, @NotNull BranchTracking refs) {
        this.history = history;
        this.leftSnapshot = leftSnapshot;
        this.rightSnapshot = rightSnapshot;
        this.lookup = lookup;
        this.refs = refs;
    }

    @NotNull
    public BlameModel getHistory() {
        return this.history;
    }

    @NotNull
    public RefGroupIndex getLeftSnapshot() {
        return this.leftSnapshot;
    }

    @NotNull
    public RefGroupIndex getRightSnapshot() {
        return this.rightSnapshot;
    }

    @NotNull
    public TagGroupingConfig getLookup() {
        return this.lookup;
    }

    @NotNull
    public BranchTracking getRefs() {
        return this.refs;
    }
}
