/*
 * Immutable pair of a repository path and a commit ID, as built by BlameRequest.getInfo from a
 * request's key.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The file and commit that a blame request names.
 */
public final class BlameRequestInfo {

  @NotNull
  private final RepoPath origin;
  @NotNull
  private final GitOid commit;

  public BlameRequestInfo(@NotNull RepoPath origin, @NotNull GitOid commit) {
    this.origin = origin;
    this.commit = commit;
  }

  @NotNull
  public RepoPath getOrigin() {
    return origin;
  }

  @NotNull
  public GitOid getCommit() {
    return commit;
  }
}
