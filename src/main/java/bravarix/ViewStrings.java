/*
 * Fixed English labels for view menu entries, each returned as a literal without any lookup.
 */
package bravarix;

public final class ViewStrings {
  private ViewStrings() {
  }

  public static String getSetSyntax() {
    return "Set Syntax";
  }

  public static String getShowLineNumbers() {
    return "Show Line Numbers";
  }

  public static String getViewSettings() {
    return "View Settings";
  }

  public static String getRememberAsDefault() {
    return "Remember as Default";
  }
}
