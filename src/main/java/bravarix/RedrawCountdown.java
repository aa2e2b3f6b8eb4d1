/*
 * Counts down and redraws the owner's table canvas, rescheduling itself through UiThread.timerExec
 * with 1000 while hideCountdown stays positive; a count of 3 gives three redraws.
 */
package bravarix;

class RedrawCountdown implements Runnable {
    RedrawCountdown(ScrollHideListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The count drops before the disposed check, so a disposed canvas ends the chain.
        owner.hideCountdown--;
        if (owner.table.canvas.isDisposed()) {
            return;
        }

        owner.table.canvas.redraw();
        if (owner.hideCountdown > 0) {
            UiThread.timerExec(1000, this);
        }
    }

    final ScrollHideListener owner;
}
