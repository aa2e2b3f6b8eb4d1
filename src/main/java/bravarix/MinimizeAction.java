/*
 * Minimizes or restores the window and is unavailable in full screen. syncState only refreshes
 * enablement, with no selected state.
 */
package bravarix;

class MinimizeAction extends ToggleAction3 {
   final ManagedWindow window;

   MinimizeAction(ManagedWindow window) {
      this.window = window;
   }

   @Override
   protected boolean isAvailable() {
      return !this.window.shell.getFullScreen();
   }

   @Override
   public void syncState() {
      this.updateEnabled();
   }

   @Override
   protected void doPerform() {
      this.window.setMinimized(!this.window.isMinimized());
   }
}
