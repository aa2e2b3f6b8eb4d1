/*
 * Callback that builds the CommitInfo for a commit id; it may throw CommandException.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface CommitInfoFactory {
   @NotNull
   CommitInfo createInfo(@NotNull GitOid commit) throws CommandException;
}
