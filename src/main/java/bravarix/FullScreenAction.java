/*
 * Flips the shell's full-screen mode and shows the toggle as selected while full screen is on.
 */
package bravarix;

class FullScreenAction extends ToggleAction3 {
   final ManagedWindow window;

   FullScreenAction(ManagedWindow window) {
      this.window = window;
   }

   @Override
   protected void syncState() {
      this.setChecked(this.window.shell.getFullScreen());
   }

   @Override
   protected boolean isToggleable() {
      return false;
   }

   @Override
   protected void doPerform() {
      // Saves before and after the flip, so the stored state holds the earlier bounds and then the
      // new mode.
      this.window.saveState();
      this.window.shell.setFullScreen(!this.window.shell.getFullScreen());
      this.window.saveState();
      this.syncState();
   }
}
