/*
 * Each node carries one of five things, chosen by its factory method: a commit, a match kind, a
 * candidate, a file or a message. Kind, candidate and file nodes also keep their commit. render
 * tests message, then kind, then candidate, then file, then commit, so the first non-null field in
 * that order decides the text.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the origin candidates tree: the commit, a kind of match, a candidate of that kind,
 * a file candidate or a message.
 */
final class CandidateNode extends TreeNode {
    @Nullable private final GitOid commit;
    @Nullable private final LinesMatchType kind;
    @Nullable private final OriginCandidate candidate;
    @Nullable private final BlameData file;
    @Nullable private final String message;

    private CandidateNode(@Nullable GitOid commit, @Nullable LinesMatchType kind, @Nullable OriginCandidate candidate, @Nullable BlameData file, @Nullable String message) {
        this.commit = commit;
        this.kind = kind;
        this.candidate = candidate;
        this.file = file;
        this.message = message;
    }

    @NotNull
    static CandidateNode forCommit(@Nullable GitOid commit) {
        // The commit may be null here, and then no field is set and render appends nothing.
        return new CandidateNode(commit, null, null, null, null);
    }

    @NotNull
    static CandidateNode forKind(@NotNull GitOid commit, @NotNull LinesMatchType kind) {
        return new CandidateNode(commit, kind, null, null, null);
    }

    @NotNull
    static CandidateNode forCandidate(@NotNull GitOid commit, @NotNull OriginCandidate candidate) {
        return new CandidateNode(commit, null, candidate, null, null);
    }

    @NotNull
    static CandidateNode forFile(@NotNull GitOid commit, @NotNull BlameData file) {
        return new CandidateNode(commit, null, null, file, null);
    }

    @NotNull
    static CandidateNode forMessage(@NotNull String message) {
        return new CandidateNode(null, null, null, null, message);
    }

    @Nullable
    OriginCandidate getCandidate() {
        return candidate;
    }

    void render(@NotNull CellRenderer2 renderer) {
        if (message != null) {
            renderer.setItalic(true);
            renderer.append(message);
            renderer.setItalic(false);
        } else if (kind != null) {
            // IN_PLACE and CREATION have their own labels, and every other kind is shown as
            // "Moved".
            renderer.appendBoldText(kind == LinesMatchType.IN_PLACE ? "Changed in-place" : kind == LinesMatchType.CREATION ? "Appeared here" : "Moved");
        } else if (candidate != null) {
            renderer.append(candidate.getFile().getPath().getRelativeString());
            final BlameHunk match = candidate.getMatch();
            // Similarity is shown as a rounded percentage. For example, 0.874 gives
            // Math.round(87.4) = 87, so " (87%)" is appended. There is no suffix without a match
            // or without a similarity.
            if (match != null && match.getSimilarity() != null)
                renderer.append(" (" + Math.round(match.getSimilarity() * 100) + "%)");
        } else if (file != null) {
            renderer.append(file.getPath().getRelativeString());
        } else if (commit != null) {
            renderer.append(ShortIds.shortId(commit));
        }
    }
}
