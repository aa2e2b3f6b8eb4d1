/*
 * Converts between JGit ObjectId values and GitOid handles, where ValidSha is the only type that
 * unwraps, and the zero id wraps to null instead of to a ValidSha. Wrapping comes in pairs: a
 * nullable form that returns null, and a non-null form that asserts on that result. Parsing and
 * unwrapping also come in asserting and checked forms, and the checked forms throw
 * CommandException or IOException.
 */
package bravarix;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains conversion methods for {@link org.eclipse.jgit.lib.ObjectId} and {@link GitOid}.
 */
public class IdConverter {
    /**
     * Unwraps an {@link GitOid} by casting it to {@link org.eclipse.jgit.lib.ObjectId}.
     * @throws CommandException If the id is not a {@link ValidSha}.
     */
    @SneakyThrows
    public static ObjectId toObjectId(@NotNull GitOid oid) {
        // SneakyThrows lets the checked CommandException escape even though the signature declares
        // none.
        if (oid instanceof ValidSha) {
            return (ValidSha) oid;
        } else {
            throw new CommandException("Invalid SHA '" + oid + "'.");
        }
    }

    /**
     * @return The given id in {@link org.eclipse.jgit.lib.ObjectId} form.
     * Returns null in case of a null-parameter.
     */
    @Nullable
    public static ObjectId toNullableObjectId(@Nullable GitOid oid) {
        if (oid == null) {
            return null;
        }

        // Non-null ids go through the same ValidSha check, so a wrong type still throws.
        return toObjectId(oid);
    }

    /**
     * Unwraps an {@link GitOid} by casting it to {@link org.eclipse.jgit.lib.ObjectId} with
     * asserting an appropriate type.
     */
    public static ObjectId asObjectId(@NotNull GitOid oid) {
        // Unlike toObjectId, a wrong type fails an assertion here instead of raising
        // CommandException.
        Assertions.assertTrue(oid instanceof ValidSha);
        return (ValidSha) oid;
    }

    /**
     * ObjectId.isId accepts only a 40-character hexadecimal string.
     */
    public static boolean isValidSha(@NotNull String s) {
        return ObjectId.isId(s);
    }

    /**
     * Parses the given string as {@link GitOid}, asserting that format is valid.
     */
    @NotNull
    public static GitOid parseSha(@NotNull String id) {
        // An all-zero string passes this check but still fails, because toSha asserts on the null
        // that wrapNullable returns for the zero id.
        Assertions.assertTrue(ObjectId.isId(id));
        return toSha(ObjectId.fromString(id));
    }

    /**
     * Same as {@link #parseSha(String)} but checks the given id instead of asserting.
     * @throws  IOException On invalid id format
     */
    @NotNull
    @SneakyThrows
    public static GitOid parseShaChecked(@NotNull String id) {
        // SneakyThrows lets this IOException escape without a throws clause.
        if (!ObjectId.isId(id))
            throw new IOException("Invalid SHA '" + id + "'");

        return toSha(ObjectId.fromString(id));
    }

    @NotNull
    public static GitOid toSha(@NotNull ObjectId id) {
        return Assertions.notNull(wrapNullable(id));
    }

    @Nullable
    public static GitOid wrapNullable(@Nullable ObjectId id) {
        // The zero id is treated like null, so it yields no ValidSha.
        if (id == null || id.equals(ObjectId.zeroId())) {
            return null;
        } else {
            return new ValidSha(id);
        }
    }

    /**
     * Converts the given id to the "internal" representation.
     *
     * @param id any id type.
     */
    @NotNull
    public static CommitRef2 toBinarySha(@NotNull AnyObjectId id) {
        return Assertions.notNull(wrapNullableBinary(id));
    }

    @Nullable
    public static CommitRef2 wrapNullableBinary(@NotNull AnyObjectId id) {
        // This applies the same zero-id rule as wrapNullable, but the id must not be null, because
        // equals is called on it.
        if (id.equals(ObjectId.zeroId())) {
            return null;
        } else {
            return new ValidSha(id);
        }
    }

    @NotNull
    public static CommitRef2 asBinarySha(@NotNull GitOid oid) throws CommandException {
        // Checked counterpart of toObjectId for the internal type; the CommandException is
        // declared rather than sneaked.
        if (oid instanceof ValidSha) {
            return (ValidSha) oid;
        } else {
            throw new CommandException("Invalid SHA '" + oid + "'.");
        }
    }

    @Nullable
    public static CommitRef2 fromInts(int p1, int p2, int p3, int p4, int p5) {
        // The id is built first and compared afterwards, so five zero ints give null.
        ValidSha sha = new ValidSha(p1, p2, p3, p4, p5);
        if (sha.equals(ObjectId.zeroId())) {
            return null;
        }

        return sha;
    }

    @NotNull
    public static GitOid fromRaw(byte[] bytes) {
        // ObjectId.fromRaw reads 20 bytes, and unlike the other wrappers no zero-id check follows.
        return new ValidSha(ObjectId.fromRaw(bytes));
    }
}
