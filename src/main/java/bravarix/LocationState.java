/*
 * An immutable value for a position made of a file path, a commit id, a line index and a content
 * key. Equality compares the path through FilePath.samePath and the other three parts with
 * Objects.equals, and sameIgnoringLine does the same without the line. Field names differ from the
 * getter names: revision is returned by getFilePath, file by getCommitId, and hunk by getState.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class LocationState {

  /**
   * Both arguments must be non-null, since their fields are read directly.
   */
  public static boolean sameIgnoringLine(LocationState a, LocationState b) {
    return FilePath.samePath(a.revision, b.revision)
        && Objects.equals(a.file, b.file)
        && Objects.equals(a.hunk, b.hunk);
  }

  private final FilePath revision;
  private final KeyedValue file;
  private final Integer lineNumber;
  private final FileContentKey hunk;

  public LocationState(@Nullable FilePath revision, @Nullable KeyedValue file, @Nullable Integer lineNumber, @Nullable FileContentKey hunk) {
    this.revision = revision;
    this.file = file;
    this.lineNumber = lineNumber;
    this.hunk = hunk;
  }

  @Override
  public String toString() {
    // The leading empty string forces string concatenation, and null parts print as "null".
    return "" + revision + file + ":" + lineNumber;
  }

  @Override
  public boolean equals(Object o) {
    // Requires the exact same class, not merely a subclass.
    if (o == null || (o.getClass() != getClass())) {
      return false;
    }
    final LocationState other = (LocationState) o;
    return FilePath.samePath(revision, other.revision)
        && Objects.equals(file, other.file)
        && Objects.equals(lineNumber, other.lineNumber)
        && Objects.equals(hunk, other.hunk);
  }

  @Override
  public int hashCode() {
    // XOR of the four parts' hashes, where a null part contributes 0.
    return (revision != null ? revision.getPath().hashCode() : 0)
        ^ (file != null ? file.hashCode() : 0)
        ^ (lineNumber != null ? lineNumber.hashCode() : 0)
        ^ (hunk != null ? hunk.hashCode() : 0);
  }

  public @Nullable FilePath getFilePath() {
    return revision;
  }

  public @Nullable KeyedValue getCommitId() {
    return file;
  }

  public @Nullable Integer getLineIndex() {
    return lineNumber;
  }

  public @Nullable FileContentKey getState() {
    return hunk;
  }

  public boolean isComplete() {
    return revision != null && file != null && lineNumber != null && hunk != null;
  }
}
