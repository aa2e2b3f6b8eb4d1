/*
 * Stop button action; it cancels the panel, which the task sees through isDone.
 */
package bravarix;

class StopAction extends Action {
    final ProgressPanel panel;

    StopAction(final ProgressPanel panel,
                      final String text) {
        super(text);
        this.panel = panel;
    }

    @Override
    protected void doPerform() {
        panel.cancel();
    }
}
