/*
 * Action that copies the dialog's path, turned into an absolute path string by PathUtils, onto the
 * clipboard of the display that owns the parent composite.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

import com.miratra.io.PathUtils;

class CopyPathAction extends Action {

  final Composite parent;
  final PathInfoDialog dialog;

  CopyPathAction(PathInfoDialog dialog, String text, Composite parent) {
    super(text);
    this.dialog = dialog;
    this.parent = parent;
  }

  @Override
  protected void doPerform() {
    ScaleUtil.copyToClipboard(PathUtils.absolutePathString(this.dialog.path), parent.getDisplay());
  }
}
