/*
 * Node lifecycle: unset until walked, processed once claimed, then completed.
 */
package bravarix;

enum NodeState {
    processed,
    completed
}
