/*
 * Wraps a view in a vertical grid whose top row is a help panel, holding wrapped rich text with a
 * Hide link, and whose bottom row is the composite the caller fills. Visibility is stored as a
 * boolean preference under the given key. Hide writes false and re-lays out the control, and every
 * change of showInlineHelp re-reads the key. The listener on showInlineHelp is removed when the
 * control is disposed.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/**
 * A view with its inline help: the help text stands above the view's composite, with a link
 * that hides it. Whether it shows is kept under the view's preference key; a change of the shared
 * showInlineHelp value (Reset Inline Help) reads the key again.
 */
public final class InlineHelpDialog {
	private final Composite control;
	private final Composite helpPanel;
	private final Composite composite;
	private final Preferences preferences;
	private final String key;

	private InlineHelpDialog(@NotNull Composite parent, @NotNull String text, @NotNull String key, @NotNull Preferences preferences) {
		this.preferences = preferences;
		this.key = key;
		control = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		// Zero margins and spacing keep the wrapper invisible around the view.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		control.setLayout(layout);
		helpPanel = new Composite(control, SWT.NONE);
		helpPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Two columns: the help text takes the extra width and the Hide link sits at the right.
		helpPanel.setLayout(new GridLayout(2, false));
		final StyledText help = new StyledText(helpPanel, SWT.WRAP | SWT.READ_ONLY);
		final GridData helpData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// the text wraps to the view's width instead of widening it
		helpData.widthHint = 300;
		help.setLayoutData(helpData);
		final RichTextBuilder builder = new RichTextBuilder();
		RichTextBuilder.renderTo(text, builder);
		builder.applyTo(help);
		final Link hide = new Link(helpPanel, SWT.NONE);
		hide.setText("<a>Hide</a>");
		hide.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		hide.addListener(SWT.Selection, e -> setHelpVisible(false));
		composite = new Composite(control, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@NotNull
	public static InlineHelpDialog create(@NotNull Composite parent, @NotNull String text, @NotNull String key, @NotNull Preferences preferences,
			@NotNull PropertyValue showInlineHelp) {
		final InlineHelpDialog dialog = new InlineHelpDialog(parent, text, key, preferences);
		// One Runnable instance is kept so that exactly this listener can be removed on dispose.
		final Runnable listener = dialog::update;
		showInlineHelp.addListener(listener);
		dialog.control.addDisposeListener(e -> showInlineHelp.removeListener(listener));
		// The initial call applies the stored visibility before the dialog is returned.
		dialog.update();
		return dialog;
	}

	@NotNull
	public Composite getControl() {
		return control;
	}

	@NotNull
	public Composite getComposite() {
		return composite;
	}

	public boolean isHelpVisible() {
		// The default of true shows the help when the key has never been written.
		return preferences.getBoolean(key, true);
	}

	public void setHelpVisible(boolean visible) {
		preferences.putBoolean(key, visible);
		update();
	}

	private void update() {
		// Guards against a showInlineHelp change arriving after the widgets are gone.
		if (control.isDisposed()) {
			return;
		}
		final boolean visible = isHelpVisible();
		helpPanel.setVisible(visible);
		((GridData) helpPanel.getLayoutData()).exclude = !visible;
		control.layout(true);
	}
}
