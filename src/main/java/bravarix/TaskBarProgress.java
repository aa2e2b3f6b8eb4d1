/*
 * Mirrors a progress percentage and an error flag on the task bar entry of a shell's top-level
 * window. getInstance keeps one instance per task item by storing it in the item's data. The value
 * setters push a change to the item only when the stored state actually differs. createReporter
 * hands out throttled reporters that feed into the same instance.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskBarProgress {
	
	/**
	 * Returns null when there is no task bar or when the top-level shell has no task item; calls
	 * for any shell of the same window return the same instance.
	 */
	@Nullable
	public static TaskBarProgress getInstance(@NotNull Shell shell) {
		// Retrieve task bar
		TaskBar taskBar = UiThread.getTaskBar();
		if (taskBar == null)
			return null;

		// Find the top-level shell
		while (true) {
			// Climbs the parent chain up to a shell without a parent, the window that owns the
			// task item.
			Shell parentShell = (Shell) shell.getParent();
			
			if (parentShell == null)
				break;

			shell = parentShell;
		}
		
		TaskItem taskItem = taskBar.getItem(shell);
		if (taskItem == null)
			return null;
		
		// Check if already created
		Object oldBar = taskItem.getData("shellStatusBarIcon");
		if (oldBar != null)
			return (TaskBarProgress) oldBar;
		
		// Create new instance
		TaskBarProgress instance = new TaskBarProgress(taskItem);
		taskItem.setData("shellStatusBarIcon", instance);
		
		return instance;
	}
	
	/**
	 * Returns null in the same cases as getInstance; the reporter stops once the given shell is
	 * disposed.
	 */
	@Nullable
	public static ProgressHandle getProgressReporter(@NotNull Shell shell) {
		final TaskBarProgress strip = getInstance(shell);
		return strip != null ? strip.createReporter(shell) : null;
	}
	
	private final TaskItem taskItem;
	
	private int progress;
	private boolean error;
	
	private TaskBarProgress(@NotNull TaskItem taskItem) {
		this.taskItem = taskItem;
	}
	
	/**
	 * Skips the update when the flag is unchanged; while the flag is set, the error display
	 * overrides any progress value.
	 */
	public void setError(boolean error) {
		if (error == this.error)
			return;
		
		this.error = error;
		update();
	}
	
	/**
	 * Sets the progress value to 0.
	 */
	public void clear() {
		setProgress(0);
	}
	
	/**
	 * Sets the progress value percentage.
	 * 
	 * @param progress
	 *            The new progress value, from 0 to 100.
	 */
	public void setProgress(int progress) {
		Assertions.assertTrue(progress >= 0 && progress <= 100);
		this.setProgressValue(progress);
	}
	
	/**
	 * Sets the progress from the completed and the total work.
	 * 
	 * @param completedSize
	 *            An estimation on how much work has been completed
	 * @param totalSize
	 *            An estimation on how much total work has to be done
	 */
	public void setProgress(long completedSize, long totalSize) {
		Assertions.assertTrue(completedSize >= 0);
		Assertions.assertTrue(totalSize > 0);
		Assertions.assertTrue(completedSize <= totalSize);
		// Example: 3 of 8 done gives 37.5, which rounds to 38; the clamp keeps the result within 0
		// to 100.
		this.setProgressValue(MathUtil.clamp(0, (int) Math.round(100.0 * completedSize / totalSize), 100));
	}
	
	/**
	 * Creates a new progress reporter which stops reporting when the given
	 * control is disposed.
	 * 
	 * @param control
	 *            The control the reporter is bound to
	 * @return A new progress reporter
	 */
	public ProgressHandle createReporter(@NotNull Control control) {
		return new ThrottledProgress(this, control);
	}

	
	/**
	 * Compares against the stored percentage, so repeated equal values cause no task item calls.
	 */
	private void setProgressValue(int progress) {
		if (this.progress == progress)
			return;

		this.progress = progress;
		update();
	}
	
	/**
	 * Does nothing once the task item is disposed. An error shows a full bar in the error state,
	 * and -1 selects the indeterminate state. A value of 0 resets the item to the default state,
	 * and any other value shows normal progress.
	 */
	private void update() {
		if (taskItem.isDisposed())
			return;
		
		if (error) {
			taskItem.setProgress(100);
			taskItem.setProgressState(SWT.ERROR);
			return;
		}
		
		if (progress == -1) {
			taskItem.setProgressState(SWT.INDETERMINATE);
			return;
		}
		
		taskItem.setProgress(progress);
		taskItem.setProgressState(progress > 0 ? SWT.NORMAL : SWT.DEFAULT);
	}
}
