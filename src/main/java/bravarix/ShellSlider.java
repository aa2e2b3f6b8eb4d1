package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Helper class that can be used to slide a shell to a new location onscreen
 */
public class ShellSlider {
	public void slideTo(@NotNull Shell shell, @NotNull Point toLocation) {
		final Point fromLocation = shell.getLocation();
		final long startTime = System.currentTimeMillis();
		int duration = 300;
		int slices = 10;
		int[] steps = {0, 1, 5, 9, 10};
		final int stepDelay = duration / steps.length;
		UiThread.timerExec(stepDelay, new ShellSlideStep(this, shell, startTime, steps, fromLocation, toLocation, stepDelay));
	}

	protected void onSlideFinished() {

	}

}
