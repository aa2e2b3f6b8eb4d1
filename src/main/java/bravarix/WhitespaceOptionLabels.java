/*
 * Fixed labels for the line comparison options. Each method returns a constant string and reads no
 * state.
 */
package bravarix;

public final class WhitespaceOptionLabels {

  public static String getNoWhitespaceLabel() {
    return "Ignore No Whitespace for Line Comparison";
  }

  public static String getLeadingTrailingLabel() {
    return "Ignore Leading/Trailing Whitespaces for Line Comparison";
  }

  public static String getAllWhitespaceLabel() {
    return "Ignore All Whitespaces for Line Comparison";
  }

  public static String getCaseChangeLabel() {
    return "Ignore Case Change for Line Comparison";
  }
}
