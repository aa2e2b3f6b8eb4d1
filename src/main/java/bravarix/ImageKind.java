package bravarix;

import org.eclipse.swt.SWT;

/**
 * Constants to use with Ctrl/Cmd accelerators.
 */
public class ImageKind {
  /**
   * Mask to check for the modifier keys of an accelerator.
   */
  public static final int MODIFIERS = SWT.MODIFIER_MASK;

  /**
   * Primary accelerator modifier that depends on the platform. On Mac, that is Cmd unless the
   * "accelerators.enforceCtrl" setting is on, on other platforms that is Ctrl.
   */
  public static final int ACCELERATOR_MODIFIER =
      Platform2.isMac() && !Settings.getBoolean("accelerators.enforceCtrl", false) ? SWT.COMMAND : SWT.CTRL;

  /**
   * Key code of the delete key: Backspace on Mac, Delete on other platforms.
   */
  public static final int ACCELERATOR_MASK = (Platform2.isMac() ? SWT.BS : SWT.DEL);
}
