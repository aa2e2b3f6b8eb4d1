/*
 * Completions are word suffixes: each search finds an earlier occurrence of the prefix before the
 * cursor that starts a word, and offers the rest of that word. apply chooses a search window from
 * the current selection, findCandidate walks occurrences backwards with findPrevious, and
 * replaceWord inserts the suffix and selects it, which is the state the next invocation reads
 * back. The search goes left of the cursor, then through the text to the right from the end
 * backwards, then wraps.
 */
package bravarix;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text editor action that replaces the selection, or the rest of the word at the cursor, with
 * another word from the text that starts with the word before the cursor.
 *
 * <p>When invoked on a selection, the words between the selected completion and its earlier
 * occurrence are skipped, so that repeated invocations move on to further candidates.
 */
final class WordCompletion extends TextAction {
  public static void register(@NotNull SpacedStyledText keyBindings) {
    final Descriptor descriptor = Platform3.getCompletionKeyStroke();
    // Modifiers and key code are OR-ed into the single int key the binding table uses.
    keyBindings.addKeyBinding(descriptor.getModifiers() | descriptor.getKeyCode(), new WordCompletion());
  }

  private WordCompletion() {}

  @Override protected boolean requiresEditable() {
    return true;
  }

  /**
   * Example: in "alpha alpine al" with the cursor at offset 15, the prefix is "al"; the nearest
   * match ends at 8, so "pine" is inserted and selected. Invoking again finds that match, excludes
   * "pine", and the match ending at 2 gives "pha".
   */
  @Override protected void apply(@NotNull StyledText styledText) {
    final Point cursor = styledText.getSelection();
    int applicationStart = cursor.x;
    int applicationEnd = cursor.y;
    if (applicationStart == applicationEnd) {
      // With no selection, the rest of the word after the cursor is part of the replaced range.
      applicationEnd = getWordEnd(applicationEnd, styledText);
    }
    String wordToComplete = getWordBefore(applicationStart, applicationStart, styledText);
    if (wordToComplete == null) {
      return;
    }
    final HashSet<String> completedPhrases = new HashSet<>();
    int searchStart = 0;
    int searchEnd = applicationStart;
    if (applicationStart != applicationEnd) {
      // Measured back from the selection end, this word spans the prefix plus the selection, so
      // cutting off the prefix length leaves the selected suffix.
      final String wordAtEnd = getWordBefore(applicationStart, applicationEnd, styledText);
      if (wordAtEnd == null) {
        return;
      }
      final String onlyPrefix = wordAtEnd.substring(wordToComplete.length());
      // Finds the occurrence left of the cursor that produced the selection, recording each suffix
      // passed as already offered, so the search resumes beyond it.
      int searchEndLeft = findNextOccurrence(onlyPrefix, wordToComplete, 0, searchEnd, styledText, completedPhrases);
      if (searchEndLeft < 0) {
        int searchEndRight = findNextOccurrence(onlyPrefix, wordToComplete, applicationEnd, styledText.getCharCount(), styledText, completedPhrases);
        if (searchEndRight < 0) {
          // The selection matches no occurrence, so the whole left side is searched afresh.
          completedPhrases.clear();
        } else {
          searchEnd = searchEndRight;
          // Resume on the right, between the selection end and the occurrence found there, since
          // that scan runs backwards from the end.
          searchStart = applicationEnd;
        }
      } else {
        searchEnd = searchEndLeft;
      }
    }
    String completed = findCandidate(wordToComplete, searchStart, searchEnd, styledText, completedPhrases);
    if (completed == null) {
      // Left side exhausted: continue from the end of the text back to searchEnd, still skipping
      // offered suffixes.
      if (searchStart == 0) {
        completed = findCandidate(wordToComplete, searchEnd, styledText.getCharCount(), styledText, completedPhrases);
      } else {
        // Right side exhausted: wrap to the left of the cursor with no exclusions.
        completed = findCandidate(wordToComplete, 0, applicationStart, styledText, Collections.<String>emptySet());
      }
      if (completed == null) {
        return;
      }
    }
    replaceWord(completed, applicationStart, applicationEnd, styledText);
  }

  /**
   * Returns the end offset of the first occurrence of found, walking back from searchEnd, whose
   * suffix equals wanted, adding each suffix met to completedPhrases. It returns -1 once matches
   * fall before searchStart.
   */
  private int findNextOccurrence(String wanted, String found, int searchStart, int searchEnd, final StyledText styledText, Set<String> completedPhrases) {
    int remainingStart = searchEnd;
    while (true) {
      final int matchStart = findPrevious(found, remainingStart, styledText);
      if (matchStart < searchStart) {
        return -1;
      }
      Assertions.assertTrue(matchStart >= found.length());
      final String candidate = getWordAt(matchStart, styledText);
      completedPhrases.add(candidate);
      if (Objects.equals(candidate, wanted)) {
        return matchStart;
      } else {
        remainingStart = matchStart;
      }
    }
  }

  /**
   * Returns the suffix of the nearest occurrence between searchStart and searchEnd. Empty
   * suffixes, from occurrences that are whole words, and disallowed suffixes are skipped.
   */
  @Nullable private String findCandidate(String wordToComplete, int searchStart, int searchEnd, final StyledText styledText, Set<String> disallowedCompletions) {
    while (true) {
      final int index = findPrevious(wordToComplete, searchEnd, styledText);
      if (index < searchStart) {
        return null;
      }
      final String candidate = getWordAt(index, styledText);
      if (candidate.length() != 0 && !disallowedCompletions.contains(candidate)) {
        return candidate;
      }
      searchEnd = index;
    }
  }

  private void replaceWord(String replacement, int initialSelectionStart, int initialSelectionEnd, final StyledText styledText) {
    final int originalWordLength = initialSelectionEnd - initialSelectionStart;
    styledText.replaceTextRange(initialSelectionStart, originalWordLength, replacement);
    // Selecting the inserted suffix lets the next invocation recognise it as the previous
    // completion.
    styledText.setSelection(initialSelectionStart, initialSelectionStart + replacement.length());
  }

  private String getTextRange(StyledText styledText, int start, int length) {
    if (length == 0) {
      return "";
    }
    // StyledText.getText takes an inclusive end, hence the minus one; a zero length is handled
    // first since it would give an end before the start.
    return styledText.getText(start, start + length - 1);
  }

  /**
   * Return null if there is no word before.
   */
  @Nullable private String getWordBefore(int minWordStart, int end, StyledText styledText) {
    int start = end;
    if (start < 1) {
      return null;
    }
    int offset = start;
    ReverseTextCursor it = new ReverseTextCursor(styledText, offset);
    while (it.hasPrevious() && isWordChar(it.previousChar())) {
      --start;
    }
    // Null unless the word reaches back before minWordStart; with minWordStart equal to end, that
    // means at least one word character.
    if (start >= minWordStart) {
      return null;
    }
    return getTextRange(styledText, start, end - start);
  }

  private String getWordAt(int start, StyledText styledText) {
    int end = getWordEnd(start, styledText);
    return getTextRange(styledText, start, end - start);
  }

  private int getWordEnd(int end, StyledText styledText) {
    ForwardTextCursor it = ForwardTextCursor.create(styledText, end);
    while (it.hasNext() && isWordChar(it.nextChar())) {
      ++end;
    }
    return end;
  }

  // Latin letters, the underscore and the German umlauts count as word characters.
  private boolean isWordChar(char ch) {
    // Upper-casing first lets one check cover both cases; ß compares as itself. Digits are not
    // word characters, so in "x1" the word is "x".
    final char upperCH = Character.toUpperCase(ch);
    if (upperCH >= 'A' && upperCH <= 'Z') {
      return true;
    }
    return upperCH == '_' || upperCH == 'Ä' || upperCH == 'Ö' || upperCH == 'Ü' || upperCH == 'ß';
  }

  /**
   * Returns the offset just after the nearest match that starts a word, or -1. The first candidate
   * end is fromIndex minus the length, so a match never overlaps an occurrence ending at
   * fromIndex.
   */
  private int findPrevious(String lookFor, int fromIndex, final StyledText styledText) {
    final int referenceLength = lookFor.length();
    Assertions.assertTrue(referenceLength > 0);
    Assertions.assertTrue(fromIndex >= referenceLength);
    int index = fromIndex - referenceLength;
    final char lastReferenceChar = lookFor.charAt(referenceLength - 1);
    final ReverseTextCursor it = new ReverseTextCursor(styledText, index);
    // A match ending at index needs lookFor.length() characters before it.
    while (index >= referenceLength) {
      Assertions.assertTrue(it.hasPrevious());
      if (it.previousChar() == lastReferenceChar) {
        if (matchesBackward(it, lookFor)) {
          return index;
        }
        // matchesBackward moved the cursor further back; this puts it back in step with index
        // after the decrement below.
        it.setOffset(index - 1);
      }
      --index;
    }
    return -1;
  }

  private boolean matchesBackward(ReverseTextCursor it, String lookFor) {
    int referenceIndex = lookFor.length() - 1;
    // The caller already matched the last character, so only the preceding characters are
    // compared, right to left.
    while (referenceIndex-- > 0) {
      Assertions.assertTrue(it.hasPrevious());
      if (it.previousChar() != lookFor.charAt(referenceIndex)) {
        return false;
      }
    }
    // The match must start a word; its end is not checked because the rest of that word becomes
    // the candidate.
    if (it.hasPrevious()) {
      return !isWordChar(it.previousChar());
    }
    return true;
  }
}
