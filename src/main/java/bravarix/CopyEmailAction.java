/*
 * Menu action that copies the report's subject field to the clipboard of the display that owns the
 * given control.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;

class CopyEmailAction extends Action {
    final Control control;
    final ReportActions parent;

    CopyEmailAction(ReportActions reportActions, String title, Control control)
    {
        super(title);
        this.parent = reportActions;
        this.control = control;
    }

    @Override
    protected void doPerform()
    {
        ScaleUtil.copyToClipboard(parent.report.subject, control.getDisplay());
    }
}
