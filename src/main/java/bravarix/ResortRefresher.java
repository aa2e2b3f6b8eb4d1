/*
 * A single callback, refreshAfterResorting, for code to run after a resort.
 */
package bravarix;

public interface ResortRefresher {
   void refreshAfterResorting();
}
