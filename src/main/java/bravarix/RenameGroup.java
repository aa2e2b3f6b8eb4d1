/*
 * Holds the result for one commit, built by DependencyOrderer: its id, a position, parent ids, the
 * rename candidates, a CommitInfo summary and a set of labels.
 */
package bravarix;

import java.util.Arrays;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RenameGroup {
   private final GitOid commitId;
   private final int position;
   private final GitOid[] parentIds;
   private final RenameCandidate[] renames;
   private final CommitInfo summary;
   private final Set labels;

   /**
    * At least one rename is required; the arrays are kept as given and the getters return them
    * directly, so changes through either side are shared.
    */
   RenameGroup(@NotNull GitOid commitId, int position, @NotNull GitOid[] parentIds, @NotNull RenameCandidate[] renames, @NotNull CommitInfo summary, Set labels) {
      Assertions.isTrue(renames.length >= 1);
      this.commitId = commitId;
      this.position = position;
      this.parentIds = parentIds;
      this.renames = renames;
      this.summary = summary;
      this.labels = labels;
   }

   @Override
   public String toString() {
      return this.commitId + "@" + this.position + " [" + Arrays.toString(this.parentIds) + "] " + this.summary.getCommitterDate() + " " + this.summary.getNormalizedMessage();
   }

   @NotNull
   public GitOid getCommitId() {
      return this.commitId;
   }

   /**
    * DependencyOrderer gives 0 to the first sorted group and counts down, e.g. -2 for the third.
    */
   public int getPosition() {
      return this.position;
   }

   @NotNull
   public RenameCandidate[] getRenames() {
      return this.renames;
   }

   @NotNull
   public GitOid[] getParentIds() {
      return this.parentIds;
   }

   @NotNull
   public CommitInfo getSummary() {
      return this.summary;
   }
}
