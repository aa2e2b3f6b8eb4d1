/*
 * Base of the search text widgets. Subclasses build the control around the protected text field,
 * and this class adds text access, key bindings, listeners and enablement on top of it. initialize
 * must run before createDefault, which picks NativeSearchWidget or CustomSearchWidget from a
 * probed style bit or the ui.search.useNative setting. Only createControl assigns text, so the
 * other methods need buildControl to have run first.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Search widget backed by a text control.
 */
public abstract class TableModel {
	private static boolean nativeSearch;
	protected Text text;
	protected MenuFiller changeListener;

	protected abstract Control createControl(@NotNull String message, int minWidth, @NotNull Composite parent);

	/**
	 * Probes by creating a Text of style 896 in an unopened shell, checking whether bit 256 is
	 * set, and disposing the shell right after. A stored setting overrides the probe result.
	 */
	public static void initialize(@NotNull Display display) {
		Shell shell = new Shell(display);
		Text nativeText = new Text(shell, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		boolean supportsNativeSearch = (nativeText.getStyle() & SWT.ICON_CANCEL) != 0;
		shell.dispose();
		nativeSearch = Settings.getBoolean("ui.search.useNative", supportsNativeSearch);
	}

	public static TableModel createDefault() {
		// Before initialize runs, nativeSearch is false, so the custom widget is used.
		return nativeSearch ? new NativeSearchWidget() : new CustomSearchWidget();
	}

	private boolean enabled = true;

	protected TableModel() {
	}

	public final Control buildControl(@NotNull String message, @NotNull Composite parent) {
		// The minimum width is 100 base units, for example 200 for a base unit of 2.
		return this.createWidget(message, 100 * ScaleUtil.getDpiFactor(parent), parent);
	}

	private Control createWidget(@NotNull String message, int minWidth, @NotNull Composite parent) {
		// The message is translated as a hint before the control is built. TextSupport is
		// installed on text, which createControl must have assigned.
		Control control = this.createControl(Localizer.translateRequired(message, ElementKind.hint, parent), minWidth, parent);
		TextSupport.install((Control) this.text);
		return control;
	}

	@Nullable
	public final String getText() {
		String text = StringUtil.trim(this.text.getText(), " \t", true, false);
		// Callers in this code treat a null result as no pattern.
		return StringUtil.emptyToNull(text);
	}

	public void setText(@Nullable String string) {
		TextSupport.setText(string, this.text);
	}

	public void setChangeListener(@NotNull MenuFiller fillable) {
		this.changeListener = fillable;
	}

	protected final boolean isEnabled() {
		return this.enabled;
	}

	protected void updateEnabled() {
		this.text.setEnabled(this.enabled);
	}

	public final void addAction(@NotNull Action action) {
		KeyBindings.attachTo(action, this.text);
	}

	public final void focus() {
		this.text.setFocus();
	}

	public final void addTextChangeListener(@NotNull TextChangeListener listener) {
		this.text.addModifyListener((e) -> {
			listener.stateChanged();
		});
	}

	public final void focusControl(Control control) {
		this.addActivationListener(() -> {
			control.setFocus();
		});
	}

	public final void addActivationListener(Runnable runnable) {
		// One DownKeyHandler, given this model and the runnable, serves events 31, 2 and 1 on the
		// text.
		DownKeyHandler listener = new DownKeyHandler(this, runnable);
		this.text.addListener(SWT.Traverse, listener);
		this.text.addListener(SWT.KeyUp, listener);
		this.text.addListener(SWT.KeyDown, listener);
	}

	private boolean isUpKeyPressed(Event event) {
		// A stateMask of 0 means the key counts only when no modifier is held.
		return event.keyCode == SWT.ARROW_UP && event.stateMask == 0;
	}

	final boolean isDownKeyPressed(Event event) {
		return event.keyCode == SWT.ARROW_DOWN && event.stateMask == 0;
	}
}
