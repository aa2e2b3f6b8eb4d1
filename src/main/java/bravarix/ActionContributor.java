/*
 * Callback that fills in or adjusts a given Action.
 */
package bravarix;

public interface ActionContributor {
    void populate(Action action);
}
