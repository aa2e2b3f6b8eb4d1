/*
 * Builds SWT widgets with shared per-platform settings: extra insets on Mac, localized text for
 * check boxes and radio buttons, extra key handling for combos and text boxes, and an optional
 * debug outline on panels. Multi-line text boxes get a traverse listener that decides whether
 * Return and Tab move focus or stay in the text. When a Return would otherwise stay in the text,
 * the listener calls handleDefaultButtonKey, which reads the keypad option below. Progress bars
 * use a fixed range of 0 to 500, and setProgress maps a long progress and maximum into that range.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.app.gui.theme.ThemeHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Factory for many common UI controls.
 */
public final class ControlFactory {
	/**
	 * Debug setting that makes createPanel draw a red outline around every panel it creates.
	 */
	private static final boolean paintOutline = Settings.getBoolean("debug.panel.paintOutline", false);
	/**
	 * Setting that defaults to whether the platform is Mac. It gates the extra insets on buttons,
	 * combos and links; text boxes check the platform directly.
	 */
	private static final boolean osxInsets = Settings.getBoolean("controlInsets.osx", Platform2.isMac());

	/**
	 * Passed to the option's resolve call in handleDefaultButtonKey.
	 */
	public static final boolean osx = Platform2.isMac();

	/**
	 * Because handleDefaultButtonKey resolves this option on each keypad CR press, its value is
	 * read per event rather than cached.
	 */
	private static final BooleanProperty KEYPAD_CR_SHOULD_TRIGGER_DEFAULT_BUTTON =
		new @QPropDescB(
			key="controls.keypadCrShouldTriggerDefaultButton",
			def=false,
			needsRestart=false,
			desc="If this option is set to `true`, pressing the CR (Enter) key on the keypad will trigger the default button. Otherwise it will be treated as CR character.")
		KeypadCrShouldTriggerDefaultButtonProp();


	@NotNull
	public static Button createButton(boolean toggle, @NotNull Composite parent) {
		// A toggle button keeps its pressed state between clicks; a push button does not.
		Button btn = new Button(parent, (toggle ? SWT.TOGGLE : SWT.PUSH));
		if (osxInsets) {
			LayoutUtil.setInset(btn, new Insets(6, 4));
		}
		return btn;
	}

	@NotNull
	public static Button createCheckBox(@NotNull final String text, @NotNull Composite parent) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(Localizer.translateRequired(text, ElementKind.checkbox, parent));
		return button;
	}

	@NotNull
	public static Combo createCombo(@NotNull Composite parent) {
		Combo selector = new Combo(parent, SWT.BORDER);
		if (osxInsets)
			LayoutUtil.setInset(selector, new Insets(0, 1, 3, 0));
		// Adds Escape and select-all handling that the plain combo lacks.
		selector.addListener(SWT.KeyDown, event -> {
			int mod = event.stateMask & SWT.MODIFIER_MASK;
			// A plain Escape only closes an open drop-down list. It is consumed so that it does
			// not also reach other handlers, such as a dialog closing on Escape.
			if (mod == 0 && event.keyCode == SWT.ESC && selector.getListVisible()) {
				selector.setListVisible(false);
				event.doit = false;
				// Setting the type to None makes SWT skip the remaining listeners for this event.
				event.type = SWT.None;
			}
			else if (mod == SWT.MOD1 && event.keyCode == 'a') {
				// MOD1 is Command on Mac and Ctrl elsewhere. The selection runs from 0 to the text
				// length; for example, for "abc" it covers 0..3, the whole text.
				selector.setSelection(new Point(0, selector.getText().length()));
				event.doit = false;
				event.type = SWT.None;
			}
		});
		return selector;
	}

	@NotNull
	public static Combo createReadOnlyCombo(@NotNull Composite parent) {
		Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		if (osxInsets)
			LayoutUtil.setInset(combo, new Insets(0, 0, 3, 0));
		return combo;
	}

	@NotNull
	public static Label createLabel(@NotNull Composite parent) {
		return new Label(parent, SWT.NONE);
	}

	@NotNull
	public static Label createImageLabel(@NotNull Image image, @NotNull Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setImage(image);
		return label;
	}

	@NotNull
	public static Label createLabel(@NotNull String text, @NotNull Composite parent) {
		return createLabel(text, SWT.LEFT, parent);
	}

	@NotNull
	public static Label createLabel(@NotNull String text, int swtStyle, @NotNull Composite parent) {
		Label label = new Label(parent, swtStyle);
		label.setText(text);
		return label;
	}

	/**
	 * Creates a Link control.
	 *
	 * @param text    Link text. Can contain tags &lt;a&gt;{text}&lt;/a&gt; to indicate parts that should be rendered as links.
	 * @param handler Listener that is called when the link is clicked. {@link org.eclipse.swt.widgets.Event#text} will contain
	 *                text of the link clicked.
	 */
	@NotNull
	public static Link createLink(@NotNull String text, @NotNull Listener handler, @NotNull Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		ScaleUtil.getDpiFactor(link);
		if (osxInsets)
			LayoutUtil.setInset(link, new Insets(0, 0, 0, 3));
		link.setText(text);
		link.addListener(SWT.Selection, handler);
		return link;
	}

	@NotNull
	public static Composite createPanel(@NotNull Composite parent) {
		// With NO_RADIO_GROUP, radio buttons in the panel do not act as one implicit group.
		// createRadioButton registers each radio button with an explicit RadioGroup instead.
		final Composite panel = new Composite(parent, SWT.NO_RADIO_GROUP);
		ThemeHelper.setSkinClass("inherit", panel);
		if (paintOutline)
			panel.addPaintListener(e -> {
				e.gc.setForeground(panel.getDisplay().getSystemColor(SWT.COLOR_RED));
				Point panelSize = panel.getSize();
				// The size is reduced by 1 because drawRectangle covers width+1 by height+1
				// pixels. Without it, the right and bottom edges would fall outside the panel.
				e.gc.drawRectangle(0, 0, panelSize.x-1, panelSize.y-1);
			});
		return panel;
	}

	@NotNull
	public static ProgressBar createProgressBar(@NotNull Composite parent) {
		// The maximum of 500 must match the bias in setProgress, or a full bar would not reach the
		// end.
		return createProgressBar(0, 500, parent);
	}

	@NotNull
	private static ProgressBar createProgressBar(int min, int max, @NotNull Composite parent) {
		ProgressBar bar = new ProgressBar(parent, SWT.SMOOTH);
		bar.setMinimum(min);
		bar.setMaximum(max);
		return bar;
	}

	/**
	 * Scales a long progress against a long max into the bar's 0..500 range. For example, progress
	 * 3 of max 4 gives round(3 * 500 / 4) = 375.
	 */
	public static void setProgress(long progress, long max, ProgressBar progressBar) {
		int bias = 500;
		// Multiplying by 1. first makes the arithmetic double, so large long values do not
		// overflow before the division.
		int p = (int) Math.round(progress * 1. * bias / max);
		// Clamping with 0 and the bias bounds the value. For example, progress 5 of max 4 gives
		// 625, which is limited to 500.
		progressBar.setSelection(MathUtil.clamp(0, p, bias));
	}

	@NotNull
	public static Button createRadioButton(@NotNull String text, @NotNull RadioGroup group, @NotNull Composite parent) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(Localizer.translateRequired(text, ElementKind.radioButton, parent));
		group.add(button);
		return button;
	}

	@NotNull
	public static SplitPane createSplitPane(@NotNull Composite parent) {
		return new SplitPane(parent, SWT.VERTICAL | SWT.SMOOTH);
	}

	// Binds some additional keys to default swt stylededit keys
	public static void addKeyBindings(@NotNull StyledText styledText) {
		// These bindings apply on every platform. The Mac-only ones follow after the early return.
		styledText.setKeyBinding('A' | SWT.MOD1, ST.SELECT_ALL);
		styledText.setKeyBinding(SWT.BS | SWT.CTRL, ST.DELETE_WORD_PREVIOUS);
		styledText.setKeyBinding(SWT.DEL | SWT.CTRL, ST.DELETE_WORD_NEXT);

		// Everything below adds Ctrl letter shortcuts on Mac only.
		if (!Platform2.isMac())
			return;
		// The StyledText action constants share values with these key codes. The plain key maps to
		// the move action and the code combined with MOD2 (Shift) maps to its selecting variant,
		// so Ctrl+A moves to the line start and Ctrl+Shift+A selects to it.
		bindCtrlKey('A', SWT.HOME, SWT.HOME |SWT.MOD2, styledText);
		bindCtrlKey('B', SWT.ARROW_LEFT, SWT.ARROW_LEFT |SWT.MOD2, styledText);
		bindCtrlKey('E', SWT.END, SWT.END |SWT.MOD2, styledText);
		bindCtrlKey('F', SWT.ARROW_RIGHT, SWT.ARROW_RIGHT |SWT.MOD2, styledText);
		bindCtrlKey('N', SWT.ARROW_DOWN, SWT.ARROW_DOWN |SWT.MOD2, styledText);
		bindCtrlKey('P', SWT.ARROW_UP, SWT.ARROW_UP |SWT.MOD2, styledText);

		// DEL and BS stand for the delete-next and delete-previous actions here.
		styledText.setKeyBinding('D' | SWT.CTRL, SWT.DEL);
		styledText.setKeyBinding('H' | SWT.CTRL, SWT.BS);

		styledText.setKeyBinding('W' | SWT.CTRL, ST.DELETE_WORD_PREVIOUS);
	}

	/**
	 * Binds Ctrl+key to the move action and Ctrl+Shift+key to the selecting action.
	 */
	private static void bindCtrlKey(char key, int ctrl, int mod2, StyledText st) {
		st.setKeyBinding(key | SWT.CTRL, ctrl);
		st.setKeyBinding(key | SWT.CTRL | SWT.SHIFT, mod2);
	}

	/**
	 * Decides which Return and Tab traversals are allowed for the control.
	 */
	private static void installTraverseListener(final Control control) {
		// Setting doit to true lets the Return or Tab act as traversal, moving focus or triggering
		// the default button. Leaving it false keeps the key in the text, so Return inserts a line
		// break.
		Listener tabListener = event -> {
			if (event.detail == SWT.TRAVERSE_RETURN) {
				final int mod = event.stateMask & SWT.MODIFIER_MASK;
				// The modifier must equal Ctrl exactly, so Ctrl+Shift+Enter still stays in the
				// text.
				event.doit = mod == SWT.CTRL; // allow Ctrl+Enter

				if (!event.doit) {
					if (Platform2.isMac()) { // allow keypad Enter or Command+Enter
						// On Mac, keypad Enter always traverses, so handleDefaultButtonKey is not
						// reached for it there.
						event.doit = (event.keyLocation == SWT.KEYPAD) || mod == SWT.COMMAND;
					}
					if (!event.doit) {
						// Elsewhere, this is the only path by which a keypad CR can traverse, and
						// then only when the option allows it.
						handleDefaultButtonKey(event);
					}
				}
			}
			else if ((event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) && ((event.stateMask & SWT.MOD1) == 0)) {
				// Tab without MOD1 leaves the multi-line text instead of inserting a tab
				// character. MOD1+Tab keeps the default handling.
				event.doit = true;
			}
		};
		control.addListener(SWT.Traverse, tabListener);
	}

	private static Text newText(@NotNull Composite parent, int style, boolean selectAllByCtrl) {
		Text text = new Text(parent, style);
		// The check uses the platform rather than the osxInsets setting, so the inset applies to
		// single-line text on every Mac.
		if ((style & SWT.SINGLE) > 0 && Platform2.isMac())
			LayoutUtil.setInset(text, new Insets(0, 1, 0, 0));

		if (selectAllByCtrl) {
			text.addListener(SWT.KeyDown, event -> {
				// Respects an earlier listener that has already consumed the key.
				if (!event.doit)
					return;
				// The state mask must equal MOD1 exactly, so Shift+MOD1+A is not handled here.
				if (event.stateMask != SWT.MOD1)
					return;

				// SWT reports letter key codes in lower case, which is why 'a' is compared here.
				if (event.keyCode == 'a') {
					text.selectAll();
					event.doit = false;
				}
			});
		}

		return text;
	}

	@NotNull
	private static Text newMultiLineText(@NotNull Composite parent, int style) {
		// Multi-line text always gets select-all handling, and the traverse listener governs
		// Return and Tab.
		Text text = newText(parent, SWT.MULTI | style, true);
		installTraverseListener(text);
		return text;
	}

	/**
	 * Single line text box.
	 */
	@NotNull
	public static Text createText(@NotNull Composite parent, boolean selectAllByCtrl) {
		return newText(parent, SWT.SINGLE | SWT.BORDER, selectAllByCtrl);
	}

	/**
	 * Frameless single line text box.
	 */
	@NotNull
	public static Text createText(@NotNull Composite parent, int style) {
		// The caller's style decides whether there is a border, because SWT.BORDER is not added
		// here.
		return newText(parent, SWT.SINGLE | style, true);
	}

	/**
	 * Single line text box with border, aligned to the right or to the left.
	 */
	@NotNull
	public static Text createAlignedText(boolean rightAligned, @NotNull Composite parent) {
		return newText(parent, SWT.BORDER | SWT.SINGLE | (rightAligned ? SWT.RIGHT : SWT.LEFT), true);
	}

	/**
	 * Multi-line text box.
	 */
	@NotNull
	public static Text createMultiLineText(boolean wrap, boolean border, @NotNull Composite parent) {
		int style = SWT.H_SCROLL | SWT.V_SCROLL;
		if (wrap)
			style |= SWT.WRAP;
		if (border)
			style |= SWT.BORDER;
		return newMultiLineText(parent, style);
	}

	/**
	 * If enabled by the option, lets the CR key on the keypad trigger the
	 * enabled default button of the control's shell.
	 */
	public static void handleDefaultButtonKey(Event event) {
		// This method only ever sets doit to true. When the key is not keypad CR, the option
		// resolves false, or no enabled default button exists, the event is left as it was.
		if (event.keyCode == SWT.KEYPAD_CR && KEYPAD_CR_SHOULD_TRIGGER_DEFAULT_BUTTON.resolve(osx))  {

			// Check if we are associated with a dialog (or, more generally, a control with a default button).
			Shell shell = ((Control) event.widget).getShell();
			// Assumes the event comes from a Control; the cast would fail for any other widget.
			Button defaultButton = shell.getDefaultButton();

			// If so, trigger the button.
			if (defaultButton != null && defaultButton.isEnabled()) {
				// With doit true, the Return traversal goes ahead, which lets the shell's default
				// button act.
				event.doit = true;
			}
		}
	}
}
