/*
 * Base of the dialogs: the shell is built at construction over the shell that the context
 * resolves, and open() then fills, sizes, places and shows it without blocking. close(int) is the
 * one exit; it applies changes for result 2, saves bounds if bindSettings was called, disposes the
 * shell and then tells the listener. The closed and applied flags carry state between close() and
 * applyChanges().
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the program's dialogs. The shell is created with the dialog, over the shell that the
 * context resolves; open() fills and shows it without blocking, and close(int) disposes it and
 * hands the result to the listener given to open(). close(2) applies the changes first; a dialog
 * whose applyChanges() does not reach this class's applyChanges() (a refused value) stays open.
 */
public abstract class Dialog {
	private final DialogListener2 context;
	private final Shell shell;
	/**
	 * Kept in the shell's data under the Localizer key; it starts with the dialog title, and
	 * configureElement edits it in place.
	 */
	private final List<ElementKind> uniqueItems = new ArrayList<>(List.of(ElementKind.dialogTitle));
	private DialogListener listener = DialogListener.NONE;
	private Button cancelButton;
	private Button affirmationButton;
	private Control anchor;
	private boolean closed;
	private boolean applied;
	private FrameState frameState;

	protected Dialog(int style, @NotNull String key, @NotNull DialogListener2 context) {
		UiThread.assertUiThread();
		this.context = context;
		final Shell parent = context.resolveShell();
		// Falls back to a top-level shell on the current display when no usable parent shell is
		// resolved.
		shell = parent != null && !parent.isDisposed() ? new Shell(parent, style) : new Shell(Display.getCurrent(), style);
		shell.setLayout(new FillLayout());
		shell.setData(Localizer.UNIQUE_ITEMS_KEY, uniqueItems);
		shell.addListener(SWT.Close, event -> {
			// Vetoing the close keeps the shell alive so that closing goes through onCancel and
			// close(). While a cancel button exists and is disabled, the window close does
			// nothing.
			event.doit = false;
			if (cancelButton == null || cancelButton.isEnabled())
				onCancel();
		});
		shell.addListener(SWT.Dispose, event -> onDispose());
	}

	protected abstract void populateShell(@NotNull Shell shell);

	@NotNull
	public final Shell getShell() {
		return shell;
	}

	@NotNull
	public final Shell getDialogShell() {
		return shell;
	}

	@Nullable
	public final Shell getParentShell() {
		return (Shell) shell.getParent();
	}

	/**
	 * Hidden shells are passed over when looking for the shell that a new dialog belongs to.
	 */
	static boolean isIgnoredShell(@NotNull Shell shell) {
		return !shell.isVisible();
	}

	@NotNull
	public final DialogListener2 getContext() {
		return context;
	}

	@NotNull
	public final ActionContext getActionContext() {
		// The context must also be an ActionContext, or the cast throws.
		return (ActionContext) context;
	}

	/**
	 * Restores and keeps the dialog's bounds under the key in the document.
	 */
	protected final void bindSettings(@NotNull String key, @NotNull Document document) {
		frameState = document.getFrameState(key);
	}

	public final void setTitle(@NotNull String title) {
		shell.setText(title);
	}

	public final String getTitle() {
		return shell.getText();
	}

	protected final void configureElement(@NotNull ElementKind kind, @NotNull ElementMode mode) {
		// Adding keeps the list free of duplicates; any other mode removes the kind.
		if (mode == ElementMode.add) {
			if (!uniqueItems.contains(kind))
				uniqueItems.add(kind);
		} else
			uniqueItems.remove(kind);
	}

	protected final void applyDefaults() {
		final Shell parent = getParentShell();
		if (parent != null)
			shell.setImages(parent.getImages());
	}

	protected final void setAnchor(@NotNull Control anchor) {
		this.anchor = anchor;
	}

	protected final void setDefaultButton(@NotNull Button button) {
		shell.setDefaultButton(button);
	}

	protected final void setAffirmationButton(@NotNull Button button) {
		affirmationButton = button;
		shell.setDefaultButton(button);
	}

	protected final Button getOkButton() {
		return affirmationButton;
	}

	protected final void setCancelButton(@NotNull Button button) {
		cancelButton = button;
	}

	public final boolean isDisposed() {
		return shell.isDisposed();
	}

	public void open(@NotNull DialogListener listener) {
		UiThread.assertUiThread();
		this.listener = listener;
		// The context is notified before populateShell, so it sees the dialog before any content
		// exists.
		context.onTaskStarted(this);
		populateShell(shell);
		onShellCreated(shell);
		// Packing after the content is built gives the preferred size that place() centers.
		shell.pack();
		// frameState is set only if bindSettings ran before open(); saved bounds then win over
		// centering.
		final Rectangle bounds = frameState != null ? frameState.boundsFor(shell) : null;
		if (bounds != null)
			shell.setBounds(bounds);
		else
			place();
		shell.open();
		onOpen();
	}

	protected void onShellCreated(@NotNull Shell shell) {
	}

	protected void applyChanges() {
		applied = true;
	}

	protected void onOpen() {
		focusDefault();
	}

	protected void focusDefault() {
		shell.setFocus();
	}

	protected void onCancel() {
		close(-1);
	}

	protected void affirm() {
		close(2);
	}

	protected void onClose(int result) {
	}

	protected void onDispose() {
	}

	protected void close(int result) {
		UiThread.assertUiThread();
		// Makes repeat calls, such as a second click, do nothing once the dialog has closed.
		if (closed)
			return;
		if (result == 2) {
			// The flag is reset so that only this call's applyChanges() counts. An override that
			// refuses a value and skips super.applyChanges() leaves it false, and the dialog stays
			// open.
			applied = false;
			applyChanges();
			if (!applied)
				return;
		}
		closed = true;
		onClose(result);
		if (frameState != null)
			frameState.saveBounds(shell.getBounds(), ScaleUtil.getFrameBorder(shell));
		shell.dispose();
		// The listener runs after disposal, so it gets only the result code, not a live shell.
		listener.handleOption(result);
	}

	private void place() {
		final Rectangle size = shell.getBounds();
		final Control owner = anchor != null && !anchor.isDisposed() ? anchor : shell.getParent();
		final Rectangle area;
		if (owner instanceof Shell)
			area = owner.getBounds();
		else if (owner != null)
			area = owner.getDisplay().map(owner.getParent(), null, owner.getBounds());
		else
			area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		// Centers the dialog on the area. For example, an area at x 100 and width 800 with a
		// dialog 400 wide gives x = 100 + 200 = 300.
		final Point location = new Point(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
		final Rectangle monitor = shell.getDisplay().getPrimaryMonitor().getClientArea();
		// If the dialog is larger than the area, the centered position can fall left of or above
		// the primary monitor; it is then pinned to the monitor's top-left.
		shell.setLocation(Math.max(monitor.x, location.x), Math.max(monitor.y, location.y));
	}
}
