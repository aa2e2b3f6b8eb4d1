/*
 * Flag contract that reports done and accepts pending requests; NO_OP is one shared instance.
 */
package bravarix;

public interface FlagState {
  static final FlagState NO_OP = new NoOpState();

  boolean isDone();

  void setPending(boolean value);
}
