/*
 * Holds an annotated tag's id, tagger and newline-normalized message, built from a JGit RevTag by
 * fromTag.
 */
package bravarix;

import org.eclipse.jgit.revwalk.RevTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagInfo {
    @NotNull private final GitOid objectId;
    private final PersonIdentity tagger;
    private final String message;

    public static boolean isSigned(@Nullable TagInfo tagInfo) {
        if (tagInfo == null) {
            return false;
        }

        // A tag counts as signed only when its trimmed message contains both the begin and end PGP
        // armor lines; a null TagInfo is unsigned.
        String message = StringUtil.trimToNull(tagInfo.message);
        return message != null
                && message.contains("BEGIN PGP SIGNATURE")
                && message.contains("END PGP SIGNATURE");
    }

    @NotNull
    static TagInfo fromTag(@NotNull RevTag ref) {
        return new TagInfo(
                IdConverter.wrapNullable(ref.getId()),
                PersonIdentity.ofNullable(ref.getTaggerIdent()),
                StringUtil.normalizeNewlines(ref.getFullMessage()));
    }

    private TagInfo(@NotNull GitOid objectId, @Nullable PersonIdentity tagger, @NotNull String message) {
        this.objectId = objectId;
        this.tagger = tagger;
        this.message = message;
    }
}
