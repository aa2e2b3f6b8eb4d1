package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of a file at one commit, each with the revision it came from.
 */
public final class BlameLines {

  @NotNull
  private final BlameCommit baseCommit;
  @NotNull
  private final List<LineRevision> lines;
  @NotNull
  private final RawText text;
  @Nullable
  private final BlameLines parent;
  @Nullable
  private final List<Hunk> hunks;
  private long stamp;

  public BlameLines(@NotNull BlameCommit baseCommit, @NotNull List<LineRevision> lines, @NotNull RawText text, @Nullable BlameLines parent, @Nullable List<Hunk> hunks) {
    this.baseCommit = baseCommit;
    this.lines = lines;
    this.text = text;
    this.parent = parent;
    this.hunks = hunks;
  }

  @NotNull
  public static List<String> decodeLines(@NotNull BlameLines lines, @NotNull Charset charset) {
    final List<String> result = new ArrayList<>(lines.getLineCount());
    for (byte[] line : splitLines(lines.text.getRawContent())) {
      result.add(new String(line, charset));
    }
    return result;
  }

  @NotNull
  static List<byte[]> splitLines(@NotNull byte[] raw) {
    final List<byte[]> lines = new ArrayList<>();
    int start = 0;
    while (start < raw.length) {
      int end = start;
      while (end < raw.length && raw[end] != '\n') {
        end++;
      }
      final int next = end + 1;
      if (end > start && raw[end - 1] == '\r') {
        end--;
      }
      lines.add(Arrays.copyOfRange(raw, start, end));
      start = next;
    }
    return lines;
  }

  @NotNull
  public BlameCommit getBaseCommit() {
    return baseCommit;
  }

  @NotNull
  public KeyedValue getCommitId() {
    return baseCommit.getKey();
  }

  @NotNull
  public KeyedValue getKey() {
    return baseCommit.getKey();
  }

  public int getLineCount() {
    return lines.size();
  }

  @NotNull
  public LineRevision getLine(int index) {
    return lines.get(index);
  }

  public int indexOf(@NotNull LineRevision line) {
    return lines.indexOf(line);
  }

  /**
   * @return the lines of the file at the parent commit the blame went through, or null at the file's
   * first commit; across a rename only if requested
   */
  @Nullable
  public BlameLines getParent(boolean acrossRename) {
    if (parent == null || !acrossRename && !parent.getKey().getTarget().equals(getKey().getTarget())) {
      return null;
    }
    return parent;
  }

  /**
   * @return the changes from the parent's lines to these, or null at the file's first commit
   */
  @Nullable
  public List<Hunk> getHunks() {
    return hunks;
  }

  @NotNull
  RawText getText() {
    return text;
  }

  public void refreshStamp() {
    stamp = System.nanoTime();
  }

  @Override
  public String toString() {
    return baseCommit + " (" + lines.size() + " lines)";
  }
}
