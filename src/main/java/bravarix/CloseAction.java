/*
 * Asks the window's shell to close, which then goes through ManagedWindow's close-event handling.
 */
package bravarix;

class CloseAction extends Action {
   final ManagedWindow window;

   CloseAction(ManagedWindow window) {
      this.window = window;
   }

   @Override
   protected void doPerform() {
      this.window.closeWindow();
   }
}
