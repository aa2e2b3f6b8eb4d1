/*
 * Immutable holder for a commit's lines, its parent's lines, the inline changes between them and
 * both commits. Only lines is required; parentLines, inlineChanges and both commits may be null.
 * The lists are stored as given, so later changes to them show through the getters.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The decoded lines of a commit's file and of its parent's file, with the changes between them.
 */
public final class OriginData {

  @Nullable
  private final List parentLines;
  @NotNull
  private final List lines;
  @Nullable
  private final ComparisonResult inlineChanges;
  @Nullable
  private final BlameCommit parentCommit;
  @Nullable
  private final BlameCommit commit;

  public OriginData(@Nullable List parentLines, @NotNull List lines, @Nullable ComparisonResult inlineChanges, @Nullable BlameCommit parentCommit, @Nullable BlameCommit commit) {
    this.parentLines = parentLines;
    this.lines = lines;
    this.inlineChanges = inlineChanges;
    this.parentCommit = parentCommit;
    this.commit = commit;
  }

  @Nullable
  public List getParentLines() {
    return parentLines;
  }

  @NotNull
  public List getLines() {
    return lines;
  }

  @Nullable
  public ComparisonResult getInlineChanges() {
    return inlineChanges;
  }

  @Nullable
  public BlameCommit getParentCommit() {
    return parentCommit;
  }

  @Nullable
  public BlameCommit getCommit() {
    return commit;
  }

  @Override
  public String toString() {
    // Prints the commit followed by the line count, as in "<commit> (12 lines)" for a 12-line
    // file; a null commit prints as "null".
    return commit + " (" + lines.size() + " lines)";
  }
}
