/*
 * Carries four lists of repository paths that the updater copies, deletes, preserves, or removes
 * as directories. The lists are stored by reference, so later changes to them by the caller show
 * through.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the updater does with the files of the current installation.
 */
final class InstallPlan {
  final List<RepoPath> toCopy;
  final List<RepoPath> toDelete;
  final List<RepoPath> toPreserve;
  final List<RepoPath> dirsToDelete;

  InstallPlan(@NotNull List<RepoPath> toCopy, @NotNull List<RepoPath> toDelete, @NotNull List<RepoPath> toPreserve, @NotNull List<RepoPath> dirsToDelete) {
    this.toCopy = toCopy;
    this.toDelete = toDelete;
    this.toPreserve = toPreserve;
    this.dirsToDelete = dirsToDelete;
  }
}
