/*
 * Timer callback that moves results and status messages left by background search tasks into the
 * dialog's widgets. It reads and clears the dialog's pending fields under the shared resultLock.
 */
package bravarix;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

class StatusUpdater extends WidgetTimer
{
    final FileSearchDialog dialog;

    StatusUpdater(FileSearchDialog dialog, int delay, boolean once, Control in)
    {
        super(delay, once, in);
        this.dialog = dialog;
    }

    @Override
    protected void doUpdate()
    {
        synchronized (FileSearchDialog.resultLock)
        {
            // Pending results are applied once and then cleared, so a repeated timer run does not
            // refill the table.
            if (dialog.pendingResults != null)
            {
                //noinspection unchecked
                dialog.resultTable.setItems(new ArrayList(dialog.pendingResults));
                dialog.pendingResults = null;
            }

            // A warning wins over an error; with neither, the label turns black but keeps its
            // previous text.
            if (dialog.pendingWarning != null)
            {
                dialog.statusLabel.setForeground(dialog.statusLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
                dialog.statusLabel.setText(dialog.pendingWarning);
            }
            else
            {
                dialog.statusLabel.setForeground(dialog.statusLabel.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                if (dialog.pendingError != null)
                {
                    dialog.statusLabel.setForeground(dialog.statusLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
                    dialog.statusLabel.setText(dialog.pendingError);
                }
            }
        }
    }
}
