/*
 * File visitor that configureSwtLibraryPath passes to Files.walkFileTree to prune the SWT temp
 * directory. It deletes files whose last-modified time is before the cutoff and skips the subtrees
 * of other directories. It ignores visit and directory errors so one bad entry does not stop the
 * walk. Each FileVisitor override simply delegates to a named helper method.
 */
package com.miratra.sc.application;

import bravarix.Logger;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class TempFileCleaner implements FileVisitor<Path> {
  final Path swtTempDir;
  /**
   * Milliseconds since the epoch; files modified strictly earlier are deleted.
   */
  final long cutoffTime;
  final Logger log;

  TempFileCleaner(Path swtTempDir, final long oneDay, Logger log) {
    this.swtTempDir = swtTempDir;
    this.cutoffTime = oneDay;
    this.log = log;
  }

  public FileVisitResult enterDirectory(Path dir, BasicFileAttributes attrs) {
    // Continues only for the directory that is the same object as swtTempDir; every other
    // directory's subtree is skipped.
    return dir == swtTempDir ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
  }

  public FileVisitResult deleteIfExpired(Path file, BasicFileAttributes attrs) {
    final long lastModifiedTime = attrs.lastModifiedTime().toMillis();
    // With cutoff 13,600,000, a file modified at 10,000,000 is deleted and one at 20,000,000 is
    // kept. A failed delete is logged as a warning and the walk continues.
    if (lastModifiedTime < cutoffTime) {
      try {
        Files.delete(file);
      } catch (IOException e) {
        log.warn("Failed to delete " + file, e);
      }
    }
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult ignoreVisitFailure(Path file, IOException exc) {
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult ignoreDirectoryError(Path dir, IOException exc) {
    return FileVisitResult.CONTINUE;
  }

  @Override
  public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
    return ignoreDirectoryError(dir, exc);
  }

  @Override
  public FileVisitResult visitFileFailed(Path file, IOException exc) {
    return ignoreVisitFailure(file, exc);
  }

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
    return deleteIfExpired(file, attrs);
  }

  @Override
  public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
    return enterDirectory(dir, attrs);
  }
}
