package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressHandles {
	private ProgressHandles() {
	}

	/**
	 * A handle that shows the text in the panel and the progress in the panel and, if there is
	 * one, the task bar.
	 */
	@NotNull
	public static ProgressHandle create(@NotNull ProgressHandle panel, @Nullable ProgressHandle taskBar) {
		return new ProgressHandle() {
			@Override
			public void setText(@Nullable String text) {
				panel.setText(text);
			}

			@Override
			public void setProgress(long current, long total) {
				panel.setProgress(current, total);
				if (taskBar != null)
					taskBar.setProgress(current, total);
			}
		};
	}
}
