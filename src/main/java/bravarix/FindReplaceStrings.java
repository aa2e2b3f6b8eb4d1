/*
 * Holds the fixed English labels, prompts and messages for find, replace, go-to-line, copy, layout
 * and change-navigation commands, each returned by a static getter. A few getters pass their plain
 * text through Messages.toActionLabel to give an action-label form.
 */
package bravarix;

public final class FindReplaceStrings {
  /**
   * Every other member is static, so an instance carries no state.
   */
  public FindReplaceStrings() {
  }

  public static String getNextChangeText() {
    return "Next Change";
  }

  public static String getPreviousChangeText() {
    return "Previous Change";
  }

  public static String getTextToFind() {
    return "Text to Find";
  }

  public static String getCaseSensitive() {
    return "Case-sensitive";
  }

  public static String getRegexSearch() {
    return "Regular Expression search";
  }

  public static String getFindText() {
    return "Find Text";
  }

  /**
   * Private, so the plain Find text is reachable only in the action-label form built by
   * getFindLabelWithMnemonic.
   */
  private static String getFindLabel() {
    return "Find";
  }

  public static String getFindNext() {
    return "Find Next";
  }

  public static String getFindPrevious() {
    return "Find Previous";
  }

  public static String getNoOccurrencesMessage() {
    return "No (more) occurrences have been found.";
  }

  public static String getCopy() {
    return "Copy";
  }

  public static String getLeftBesideRight() {
    return "Left Beside Right";
  }

  public static String getLeftAboveRight() {
    return "Left Above Right";
  }

  public static String getFindLabelWithMnemonic() {
    return Messages.toActionLabel(getFindLabel());
  }

  /**
   * The plain Go to Line text stays public for callers that need it without the action-label
   * treatment.
   */
  public static String getGoToLineLabel() {
    return Messages.toActionLabel(getGoToLine());
  }

  public static String getGoToLine() {
    return "Go to Line";
  }

  public static String getLineNumber() {
    return "Line Number";
  }

  public static String getSynchronizeScrolling() {
    return "Synchronize Scrolling";
  }

  /**
   * The arrow's side marks the direction: a leading < for searching backward, and a trailing > in
   * the forward label below.
   */
  public static String getFindBackwardLabel() {
    return "< Find";
  }

  public static String getFindForwardLabel() {
    return "Find >";
  }

  /**
   * Built from getFindAndReplace, so both forms stay the same wording when one is edited.
   */
  public static String getFindAndReplaceLabel() {
    return Messages.toActionLabel(getFindAndReplace());
  }

  public static String getReplaceWith() {
    return "Replace With";
  }

  public static String getFindAndReplace() {
    return "Find and Replace";
  }

  public static String getReplace() {
    return "Replace";
  }

  /**
   * A forward search has run off the end, so the prompt offers to wrap to the beginning; a
   * backward search offers the end.
   */
  public static String getContinuePrompt(boolean forward) {
    return forward ? "Do you want to continue from the beginning of the document?" : "Do you want to continue from the end of the document?";
  }

  /**
   * The direction picks which document boundary the search stopped at: the end going forward, the
   * beginning going backward.
   */
  public static String getNotFoundMessage(boolean forward) {
    return forward ? "No occurrences have been found until the end of the document." : "No occurrences have been found until the beginning of the document.";
  }

  /**
   * Names the restart point for a wrapped search, matching getContinuePrompt: beginning when
   * forward, end when backward.
   */
  public static String getFindFromLabel(boolean forward) {
    return forward ? "Find from Beginning" : "Find from End";
  }

  public static String getShowLongCurrentLines() {
    return "Show Long Current Lines";
  }
}
