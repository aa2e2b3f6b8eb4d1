/*
 * Progress reporter that passes work sizes to a TaskBarProgress through the WidgetTimer it
 * extends. setProgress only records the latest pair and calls scheduleUpdate, and doUpdate turns whatever pair
 * is current into a percentage. Disposing the bound control stops it and clears the bar.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

final class ThrottledProgress extends WidgetTimer implements ProgressHandle, Listener {
	final TaskBarProgress strip;
	private long completedSize;
	private long totalSize;
	private boolean disposed;
	
	ThrottledProgress(TaskBarProgress strip, Control controller) {
		super(500, false, controller);
		this.strip = strip;
		controller.addListener(SWT.Dispose, this);
	}

	/**
	 * The text is dropped, because the task bar shows only a percentage.
	 */
	@Override
	public void setText(@Nullable String text) {
		// ignore
	}

	/**
	 * Updates the completed and total work done.
	 * 
	 * @param completedSize
	 *            The size of the work that has been done
	 * @param totalSize
	 *            The size of the work to do in total
	 */
	@Override
	public void setProgress(long completedSize, long totalSize) {
		synchronized (this) {
			this.completedSize = completedSize;
			this.totalSize = totalSize;
		}
		scheduleUpdate();
	}
	
	/**
	 * Runs when the control is disposed; the flag makes every later flush return without touching
	 * the bar.
	 */
	@Override
	public void handleEvent(Event event) {
		synchronized (this) {
			disposed = true;
		}
		strip.clear();
	}

	@Override
	protected void doUpdate() {
		final long completed;
		final long total;
		synchronized (this) {
			if (disposed)
				return;
			completed = completedSize;
			total = totalSize;
		}

		// Truncates rather than rounds, so 3 of 8 gives 37; a total of 0 or less clears the bar
		// instead of dividing.
		if (total > 0) {
			strip.setProgress(MathUtil.clamp(0, (int) (100.0 * completed / total), 100));
			return;
		}
		
		strip.clear();
	}
}
