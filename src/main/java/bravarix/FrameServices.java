/*
 * Shows an SWT open-file dialog on the view's shell and passes the chosen file, made absolute, to
 * the view's openPath with both further arguments null. A cancelled dialog returns null and
 * nothing happens. The constructor keeps only the view.
 */
package bravarix;

import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;

/**
 * The window's Open action: asks for a file and blames it at HEAD.
 */
public final class FrameServices extends Action {
	private final BravaRixView view;

	public FrameServices(@NotNull BravaRixView view, @NotNull RepositoryPool storage, @NotNull Actions actions, @NotNull ProcessRunner runner) {
		this.view = view;
	}

	@Override
	protected void doPerform() {
		final FileDialog dialog = new FileDialog(view.getShell(), SWT.OPEN);
		dialog.setText("Open");
		final String file = dialog.open();
		if (file != null) {
			view.openPath(Paths.get(file).toAbsolutePath(), null, null);
		}
	}
}
