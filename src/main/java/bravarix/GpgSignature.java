/*
 * Holds a commit's raw GPG signature bytes. forCommit returns null when JGit reports no signature,
 * so a null GpgSignature means the commit carries none.
 */
package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GpgSignature {
   @Nullable
   public static GpgSignature forCommit(@NotNull RevCommit revCommit) {
      byte[] rawSignature = revCommit.getRawGpgSignature();
      return rawSignature != null ? new GpgSignature(rawSignature) : null;
   }

   private final byte[] signature;

   private GpgSignature(@NotNull byte[] signature) {
      this.signature = signature;
   }
}
