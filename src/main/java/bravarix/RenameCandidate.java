package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameCandidate {
   @NotNull
   private final FilePath source;
   @Nullable
   private final GitOid sourceId;
   @Nullable
   private final EntryType tree;
   @Nullable
   private final FilePath target;

   public RenameCandidate(@NotNull FilePath source, @Nullable FilePath target, @Nullable GitOid sourceId, @Nullable EntryType tree) {
      this.source = source;
      this.target = target;
      this.sourceId = sourceId;
      this.tree = tree;
   }

   @NotNull
   public FilePath getSource() {
      return this.source;
   }

   @Nullable
   public GitOid getSourceId() {
      return this.sourceId;
   }

   @Nullable
   public EntryType getTree() {
      return this.tree;
   }
}
