/*
 * Carries one ref-list row as public final fields, with only the upstream ref behind a getter. The
 * short constructor builds a plain ref row with every local, upstream and distance field null,
 * while the long one sets them all.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * A row of the ref list: a ref, or a local branch with its upstream and how far the two are apart.
 */
public final class RefPair {
    @Nullable public final HeadRef ref;
    @Nullable public final String name;
    @Nullable public final HeadRef localRef;
    @Nullable public final String localName;
    @Nullable private final HeadRef upstreamRef;
    @Nullable public final String upstreamName;
    @Nullable public final Integer ahead;
    @Nullable public final Integer behind;
    public final boolean symbolic;

    public RefPair(@Nullable HeadRef ref, @Nullable String name, boolean symbolic) {
        // Leaves the six branch-pair fields null, so a null localRef tells a plain ref row apart
        // from a branch-pair row.
        this(ref, name, null, null, null, null, null, null, symbolic);
    }

    public RefPair(@Nullable HeadRef ref, @Nullable String name, @Nullable HeadRef localRef, @Nullable String localName, @Nullable HeadRef upstreamRef, @Nullable String upstreamName, @Nullable Integer ahead, @Nullable Integer behind, boolean symbolic) {
        this.ref = ref;
        this.name = name;
        this.localRef = localRef;
        this.localName = localName;
        this.upstreamRef = upstreamRef;
        this.upstreamName = upstreamName;
        this.ahead = ahead;
        this.behind = behind;
        this.symbolic = symbolic;
    }

    @Nullable
    public HeadRef getUpstreamRef() {
        return upstreamRef;
    }
}
