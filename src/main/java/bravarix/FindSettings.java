package bravarix;

/**
 * Settings that the find actions of the text views read.
 */
public interface FindSettings {
  FocusHelper getFocusHelper();
}
