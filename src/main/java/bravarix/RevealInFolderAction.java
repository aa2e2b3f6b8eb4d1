/*
 * Menu action that reveals the report file through the file revealer; bindValue adds it only when
 * revealing is available.
 */
package bravarix;

class RevealInFolderAction extends Action {
    final ReportActions parent;

    RevealInFolderAction(ReportActions reportActions, String title)
    {
        super(title);
        this.parent = reportActions;
    }

    @Override
    protected void doPerform()
    {
        parent.desktopSupport.reveal(parent.report.reportFile);
    }
}
