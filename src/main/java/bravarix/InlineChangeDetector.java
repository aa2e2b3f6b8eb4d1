/*
 * Finds character ranges that differ inside modified lines. For each hunk, old and new lines are
 * paired by position, and each pair is split into tokens and diffed with HistogramDiff. Each
 * differing token run is converted back to character offsets and recorded per line in Result.a for
 * the old side and Result.b for the new side.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Finds the changed parts within the lines that a change modified: the lines of each modifying
 * hunk are paired in order and compared word by word (or character by character).
 */
public final class InlineChangeDetector {

  /**
   * The alternatives match a run of word characters, a run of whitespace, or any other single
   * character; DOTALL lets that last case include line terminators. For example, "a+bc d" splits
   * into "a", "+", "bc", " ", "d".
   */
  private static final Pattern WORD = Pattern.compile("\\w+|\\s+|.", Pattern.DOTALL);

  private InlineChangeDetector() {
  }

  /**
   * @param hunks   the changes from oldLines to newLines
   * @param byWords compare words rather than characters
   * @param checker asked before each line pair; it may end the detection with CancelledException
   */
  @NotNull
  public static Result detect(@NotNull List oldLines, @NotNull List newLines, boolean byWords, @NotNull List hunks, @NotNull CompareOptions options,
                              @NotNull CancelChecker checker) throws CancelledException {
    final Result result = new Result();
    for (Object o : hunks) {
      final Edit hunk = (Edit) o;
      // Only the first min(old, new) lines of a hunk are paired, so a pure insertion or deletion
      // yields no pairs, and the surplus lines of an uneven hunk are skipped.
      final int pairs = Math.min(hunk.getLengthA(), hunk.getLengthB());
      for (int i = 0; i < pairs; i++) {
        checker.checkCancelled();
        final int oldLine = hunk.getBeginA() + i;
        final int newLine = hunk.getBeginB() + i;
        // String.valueOf turns a null list element into the text "null" rather than failing.
        compareLine(String.valueOf(oldLines.get(oldLine)), String.valueOf(newLines.get(newLine)), byWords, oldLine, newLine, result);
      }
    }
    return result;
  }

  private static void compareLine(String oldText, String newText, boolean byWords, int oldLine, int newLine, Result result) {
    final Tokens a = new Tokens(oldText, byWords);
    final Tokens b = new Tokens(newText, byWords);
    // Edit indexes count tokens, not characters.
    for (Edit edit : new HistogramDiff().diff(Tokens.COMPARATOR, a, b)) {
      if (edit.getLengthA() > 0) {
        // starts maps token indexes to character offsets. For "a b" against "a c", the edit
        // replaces token 2, so old and new both record the range [2, 3).
        result.a.add(oldLine, a.starts.get(edit.getBeginA()), a.starts.get(edit.getEndA()));
      }
      if (edit.getLengthB() > 0) {
        result.b.add(newLine, b.starts.get(edit.getBeginB()), b.starts.get(edit.getEndB()));
      }
    }
  }

  public static final class Result {
    public final SpanAssigner a = new SpanAssigner();
    public final SpanAssigner b = new SpanAssigner();
  }

  /**
   * Adapts a token list to JGit's Sequence, so the diff compares and hashes tokens by their string
   * value.
   */
  private static final class Tokens extends Sequence {
    static final SequenceComparator<Tokens> COMPARATOR = new SequenceComparator<Tokens>() {
      @Override
      public boolean equals(Tokens a, int ai, Tokens b, int bi) {
        return a.tokens.get(ai).equals(b.tokens.get(bi));
      }

      @Override
      public int hash(Tokens seq, int index) {
        return seq.tokens.get(index).hashCode();
      }
    };

    final List<String> tokens = new ArrayList<>();
    final List<Integer> starts = new ArrayList<>();

    Tokens(String text, boolean byWords) {
      if (byWords) {
        final Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
          tokens.add(matcher.group());
          starts.add(matcher.start());
        }
      } else {
        for (int i = 0; i < text.length(); i++) {
          tokens.add(text.substring(i, i + 1));
          starts.add(i);
        }
      }
      // A sentinel entry equal to the text length makes starts.get(getEndA()) valid when an edit
      // reaches the last token.
      starts.add(text.length());
    }

    @Override
    public int size() {
      return tokens.size();
    }
  }
}
