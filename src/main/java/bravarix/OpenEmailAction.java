/*
 * Menu action that asks the mail client to open with the report's parent value.
 */
package bravarix;

class OpenEmailAction extends Action {
    final ReportActions parent;

    OpenEmailAction(ReportActions reportActions, String title)
    {
        super(title);
        this.parent = reportActions;
    }

    @Override
    protected void doPerform()
    {
        parent.mailClient.open(parent.report.parent);
    }
}
