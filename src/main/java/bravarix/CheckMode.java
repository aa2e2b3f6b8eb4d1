/*
 * Defines exactly three named check modes; the private constructor prevents creating any other
 * instance outside this class.
 */
package bravarix;

public final class CheckMode extends ImageBase {
  public static final CheckMode DOWNLOAD = new CheckMode("download");
  public static final CheckMode REPORT = new CheckMode("report");
  public static final CheckMode NONE = new CheckMode("none");

  private CheckMode(String value) {
    super(value);
  }
}
