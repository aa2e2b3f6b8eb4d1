/*
 * Action with an abstract syncState hook that ManagedWindow calls after resizes.
 */
package bravarix;

abstract class ToggleAction3 extends Action {
   protected abstract void syncState();
}
