/*
 * Named item that also supplies a display label.
 */
package bravarix;

public interface Named2 extends NamedItem2 {
  String getLabel();
}
