package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyRenamePair {
   private final FilePath source;
   private final int score;
   private final boolean copy;
   @Nullable
   private final GitOid sourceId;
   @NotNull
   private final FilePath destination;
   @Nullable
   private final GitOid destinationId;

   public CopyRenamePair(@NotNull FilePath source, @Nullable GitOid sourceId, @NotNull FilePath destination, @Nullable GitOid destinationId,
                         int score, boolean copy) {
      Assertions.isTrue(0 <= score && score <= 100);

      this.source = source;
      this.sourceId = sourceId;
      this.destination = destination;
      this.destinationId = destinationId;
      this.score = score;
      this.copy = copy;
   }

   @Override
   public String toString() {
      return this.source + " " + this.score + " (" + (this.copy ? "copy" : "rename") + ")";
   }

   @NotNull
   public FilePath getSource() {
      return this.source;
   }

   @Nullable
   public GitOid getSourceId() {
      return this.sourceId;
   }

   @NotNull
   public FilePath getDestination() {
      return this.destination;
   }

   public int getScore() {
      return this.score;
   }

   public boolean isCopy() {
      return this.copy;
   }
}
