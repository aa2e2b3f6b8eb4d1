/*
 * Toggles maximize, is unavailable in full screen, and switches its label between Restore and the
 * maximize label.
 */
package bravarix;

class MaximizeAction extends ToggleAction3 {
   final ManagedWindow window;

   MaximizeAction(ManagedWindow window) {
      this.window = window;
      this.setUpdatePolicy(UpdatePolicy.off);
   }

   @Override
   protected boolean isAvailable() {
      return !this.window.shell.getFullScreen();
   }

   @Override
   public void syncState() {
      this.updateEnabled();
      // On non-Mac platforms a maximized shell shows Restore; Mac always shows MAXIMIZE_LABEL. The
      // name is set through super because this class's setName ignores calls.
      super.setName(!Platform2.isMac() && this.window.shell.getMaximized() ? Localizer.translateInternal(ManagedWindow.ICON_MAXIMIZE.getValue() + "Restore", "Restore", false, ElementKind.menuItem, this.window.shell) : Localizer.translateInternal(ManagedWindow.ICON_MAXIMIZE.getValue() + "Maximize", ManagedWindow.MAXIMIZE_LABEL, false, ElementKind.menuItem, this.window.shell));
   }

   @Override
   public void setName(String name) {
   }

   @Override
   protected void doPerform() {
      // Saving before and after the flip keeps the stored state consistent with the shell's mode.
      this.window.saveState();
      this.window.shell.setMaximized(!this.window.shell.getMaximized());
      this.window.saveState();
   }
}
