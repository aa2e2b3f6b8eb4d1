/*
 * Runs one frame of a shell slide on a UI timer. Each run chooses its frame from the time elapsed
 * over a fixed 300 ms and moves the shell step/10 of the way from the start point to the target.
 * It then schedules itself again until the last frame, and calls the owner's onSlideFinished at
 * the end or once the shell is disposed.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class ShellSlideStep implements Runnable {
	final Shell shell;
	final long startTime;
	final int[] steps;
	final Point from;
	final Point to;
	final int delay;
	final ShellSlider owner;

	ShellSlideStep(ShellSlider owner, Shell shell, long startTime, int[] steps, Point from, Point to, int delay) {
		this.owner = owner;
		this.shell = shell;
		this.startTime = startTime;
		this.steps = steps;
		this.from = from;
		this.to = to;
		this.delay = delay;
	}

	@Override
	public void run() {
		if (shell.isDisposed()) {
			owner.onSlideFinished();
			return;
		}

		int duration = 300;

		long timeProgress = System.currentTimeMillis() - startTime;
		// The frame comes from the clock, not from a count of runs, so late timers skip frames.
		// For example, with 5 steps and 130 ms elapsed, frame 130 * 5 / 300 = 2.
		int frame = MathUtil.clamp(0, (int) (timeProgress * steps.length / duration), steps.length - 1);

		int step = steps[frame];

		// Steps are in tenths, so 10 reaches the target. Step 5 places the shell halfway, using
		// integer division.
		int x = from.x + (to.x - from.x) * step / 10;
		int y = from.y + (to.y - from.y) * step / 10;

		Point shellLoc = shell.getLocation();
		if (shellLoc.x != x || shellLoc.y != y) {
			shell.setLocation(x, y);
		}

		if (frame + 1 < steps.length)
			UiThread.timerExec(delay, this);
		else
			owner.onSlideFinished();
	}
}
