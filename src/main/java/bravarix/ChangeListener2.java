/*
 * Listener with a single no-argument notifyChanged method.
 */
package bravarix;

public interface ChangeListener2 {


    void notifyChanged();

}
