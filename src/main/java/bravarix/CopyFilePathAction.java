/*
 * Menu action that copies the report file's absolute path to the clipboard, using the display of
 * the control it was built with.
 */
package bravarix;

import com.miratra.io.PathUtils;
import org.eclipse.swt.widgets.Control;

class CopyFilePathAction extends Action {
    final Control control;
    final ReportActions parent;

    CopyFilePathAction(ReportActions reportActions, String title, Control control)
    {
        super(title);
        this.parent = reportActions;
        this.control = control;
    }

    @Override
    protected void doPerform()
    {
        ScaleUtil.copyToClipboard(PathUtils.absolutePathString(parent.report.reportFile), control.getDisplay());
    }
}
