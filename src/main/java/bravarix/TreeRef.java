/*
 * Names which tree to read: a fixed commit id, a named commit ref such as HEAD, or the index,
 * which has both fields null. Instances are immutable, and equals and hashCode use both fields, so
 * an id-based and a ref-based TreeRef differ.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeRef {
    /**
     * Refers to the {@link CommitRef#HEAD} ref.
     */
    public static final TreeRef defaultRef = new TreeRef(null, CommitRef.HEAD);

    /**
     * Both fields are null here, and because the constructor is private this is the only such
     * instance.
     */
    public static final TreeRef indexRef = new TreeRef(null, null);

    public static TreeRef of(@NotNull GitOid commitId) {
        return new TreeRef(commitId, null);
    }

    private final GitOid commitId;
    private final CommitRef commitRef;

    private TreeRef(@Nullable GitOid commitId, @Nullable CommitRef commitRef) {
        this.commitId = commitId;
        this.commitRef = commitRef;
    }

    @Override
    public String toString() {
        // An identity check is enough, because indexRef is the only instance with both fields
        // null.
        if (this == indexRef) {
            return "INDEX";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("CgTreeRef[");
        if (commitId != null) {
            sb.append("commitId=");
            sb.append(commitId.getLabel());
        } else if (commitRef != null) {
            sb.append("commitRef=");
            sb.append(commitRef.getRefName());
        }
        sb.append(']');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return (commitId != null ? commitId.hashCode() : 0)
                ^ (commitRef != null ? commitRef.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class check rather than instanceof, so an instance of a subclass never compares
        // equal.
        if (obj == null || obj.getClass() != TreeRef.class) {
            return false;
        }

        TreeRef o = (TreeRef) obj;
        return Objects.equals(commitId, o.commitId)
                && Objects.equals(commitRef, o.commitRef);
    }

    public CommitRef getCommitRef() {
        return commitRef;
    }

    public GitOid getCommitId() {
        return commitId;
    }
}
