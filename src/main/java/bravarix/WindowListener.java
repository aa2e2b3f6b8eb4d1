/*
 * Callbacks ManagedWindow fires on shell show, dispose, activation and deactivation.
 */
package bravarix;

public interface WindowListener {
   void onOpened();

   void onClosed();

   void onActivated();

   void onDeactivated();
}
