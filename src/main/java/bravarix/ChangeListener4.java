/*
 * Called with the changed object; ChangeSet passes itself here.
 */
package bravarix;

public interface ChangeListener4 {
    void notifyChanged(Object source);
}
