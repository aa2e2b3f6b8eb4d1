/*
 * Callback interface that receives a LinesChangedEvent when lines change.
 */
package bravarix;

public interface LinesChangedListener {
  void linesChanged(LinesChangedEvent event);

}
