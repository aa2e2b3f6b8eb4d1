/*
 * Listener told the new visible range as two ints, from and to.
 */
package bravarix;

public interface VisibleRangeListener {
    void notifyVisibleRangeChanged(int from, int to);
}
