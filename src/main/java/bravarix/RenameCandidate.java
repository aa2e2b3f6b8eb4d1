/*
 * Holds one rename candidate: a required source path plus an optional target path, source object
 * id and FileType, any of which may be null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameCandidate {
   @NotNull
   private final RepoPath source;
   @Nullable
   private final GitOid sourceId;
   @Nullable
   private final FileType tree;
   @Nullable
   private final RepoPath target;

   /**
    * The constructor takes target before sourceId, unlike the field order.
    */
   public RenameCandidate(@NotNull RepoPath source, @Nullable RepoPath target, @Nullable GitOid sourceId, @Nullable FileType tree) {
      this.source = source;
      this.target = target;
      this.sourceId = sourceId;
      this.tree = tree;
   }

   @NotNull
   public RepoPath getSource() {
      return this.source;
   }

   @Nullable
   public GitOid getSourceId() {
      return this.sourceId;
   }

   @Nullable
   public FileType getTree() {
      return this.tree;
   }
}
