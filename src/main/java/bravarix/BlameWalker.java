/*
 * Builds one BlameLines record per child commit and puts it into the shared BlameResult. It reads
 * the child's file blob, diffs it against the parent's recorded text, and walks the edits.
 * Unchanged lines reuse the parent's LineRevision objects, and lines the MoveTracker reports as
 * moved reuse the parent line they came from. Every other line inside an edit gets a new
 * LineRevision for the child, linked to the parent line at the same offset in the replaced range
 * when there is one. A parent must be linked before its children, because the parent's record is
 * looked up here.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the blame record of a commit from the record of its parent: unchanged lines keep the
 * parent's revisions, changed and added lines get new revisions of the commit.
 */
final class BlameWalker {

  private static final DiffAlgorithm DIFF = new HistogramDiff();

  @NotNull
  private final BlameResult result;
  @NotNull
  private final Repository2 repository;
  @NotNull
  private final MoveTracker moveTracker;

  BlameWalker(@NotNull BlameResult result, @NotNull Repository2 repository, @NotNull MoveTracker moveTracker) {
    this.result = result;
    this.repository = repository;
    this.moveTracker = moveTracker;
  }

  /**
   * @param parent     the commit whose record already exists, or null if the child starts the file
   * @param child      the commit whose record is built
   * @param rootLink   the parent was processed for another blame root
   */
  void link(@Nullable BlameCommit parent, @NotNull BlameCommit child, boolean rootLink) throws IOException {
    final byte[] raw = readFile(child);
    final RawText text = new RawText(raw);
    final List<byte[]> contents = BlameLines.splitLines(raw);
    final BlameLines parentLines = parent != null ? result.getBlameRecord(parent.getKey()) : null;
    // With rootLink, the parent's record must already exist. Without it, a missing record just
    // makes every line new to the child.
    Assertions.check(!rootLink || parentLines != null, "missing record of " + parent);

    final List<LineRevision> lines = new ArrayList<>(text.size());
    // hunks stays null when the child starts a record with no parent lines.
    List<Hunk> hunks = null;
    if (parentLines == null) {
      for (int i = 0; i < text.size(); i++) {
        lines.add(new LineRevision(contents.get(i), child, i, null));
      }
    } else {
      final RawText parentText = parentLines.getText();
      final EditList edits = DIFF.diff(moveTracker.getComparator(), parentText, text);
      hunks = new ArrayList<>(edits.size());
      final Map<Integer, Integer> moves = moveTracker.findMoves(parentText, text, edits);
      // a indexes parent lines and b indexes child lines, and they advance together outside edits.
      int a = 0;
      int b = 0;
      for (Edit edit : edits) {
        hunks.add(new Hunk(edit.getBeginA(), edit.getEndA(), edit.getBeginB(), edit.getEndB()));
        // Lines before the edit are unchanged and map one to one onto parent lines.
        while (b < edit.getBeginB()) {
          lines.add(parentLines.getLine(a++));
          b++;
        }
        for (; b < edit.getEndB(); b++) {
          final Integer moved = moves.get(b);
          if (moved != null) {
            lines.add(parentLines.getLine(moved));
            continue;
          }
          final int replaced = edit.getBeginA() + (b - edit.getBeginB());
          final LineRevision match = replaced < edit.getEndA() ? parentLines.getLine(replaced) : null;
          lines.add(new LineRevision(contents.get(b), child, b, match));
        }
        // Skips the parent lines the edit deleted or replaced.
        a = edit.getEndA();
      }
      // Copies the unchanged tail after the last edit.
      while (b < text.size()) {
        lines.add(parentLines.getLine(a++));
        b++;
      }
    }
    result.put(new BlameLines(child, lines, text, parentLines, hunks));
  }

  @NotNull
  private byte[] readFile(@NotNull BlameCommit commit) throws IOException {
    final IndexPair blob = Repository2.findFileBlob(commit.getKey().getTarget(), commit.getInfo().getTreeId(), repository);
    if (blob == null) {
      // A file missing from the commit's tree reads as empty, which gives a record with zero
      // lines.
      return new byte[0];
    }
    return repository.openObject(IdConverter.toObjectId((GitOid) blob.first)).getBytes();
  }
}
