/*
 * Listener that receives the object that was double-clicked as its sender.
 */
package bravarix;

public interface DoubleClickListener {
    void notifyDoubleClick(Object sender);
}
