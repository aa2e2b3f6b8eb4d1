/*
 * Holds one detected copy or rename from a source path to a destination path, with an optional
 * object id for each side and a similarity score.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyRenamePair {
   private final RepoPath source;
   private final int score;
   private final boolean copy;
   @Nullable
   private final GitOid sourceId;
   @NotNull
   private final RepoPath destination;
   @Nullable
   private final GitOid destinationId;

   /**
    * The score must lie between 0 and 100 inclusive, or the assertion fails.
    */
   public CopyRenamePair(@NotNull RepoPath source, @Nullable GitOid sourceId, @NotNull RepoPath destination, @Nullable GitOid destinationId,
                         int score, boolean copy) {
      Assertions.isTrue(0 <= score && score <= 100);

      this.source = source;
      this.sourceId = sourceId;
      this.destination = destination;
      this.destinationId = destinationId;
      this.score = score;
      this.copy = copy;
   }

   /**
    * The text shows source, score and whether it is a copy or a rename, but not the destination.
    */
   @Override
   public String toString() {
      return this.source + " " + this.score + " (" + (this.copy ? "copy" : "rename") + ")";
   }

   @NotNull
   public RepoPath getSource() {
      return this.source;
   }

   @Nullable
   public GitOid getSourceId() {
      return this.sourceId;
   }

   @NotNull
   public RepoPath getDestination() {
      return this.destination;
   }

   public int getScore() {
      return this.score;
   }

   public boolean isCopy() {
      return this.copy;
   }
}
