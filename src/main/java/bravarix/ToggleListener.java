/*
 * Callback notified with the new boolean value when something changes.
 */
package bravarix;

public interface ToggleListener {
    void onChanged(boolean value);
}
