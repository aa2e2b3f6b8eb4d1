package bravarix;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Helper class to arrange button layouts in a dialog.
 */
public final class DialogButtons {
	/**
	 * Property which configures the order of OK and Cancel buttons in a dialog.
	 */
	private static final BooleanProperty isRightAligned =
		new @QPropDescB(key = "dialog.buttonsRightAligned", def = false, desc = "Configures whether the confirmation buttons in a dialog should be right beside the aborting button.") ButtonsRightAlignedProp();
	/**
	 * Cached right-alignment behaviour.
	 */
	private static Boolean rightAlignedCache;
	/**
	 * Dialog's parent composite to place button composite.
	 */
	private final Composite parent;
	/**
	 * Our button composite panel.
	 */
	Composite buttonComposite;
	/**
	 * List of other buttons in horizontal composite.
	 */
	List otherButtons;
	/**
	 * List of affirming buttons in horizontal composite.
	 */
	List affirmationButtons;
	/**
	 * List of affirming buttons that perform potentially dangerous modifications.
	 */
	List dangerousAffirmationButtons;
	/**
	 * List of cancelling buttons in horizontal composite.
	 */
	List cancelButtons;
	/**
	 * The extra control that is placed aside all buttons.
	 */
	Control extraControl;

	/**
	 * Detects if buttons in a dialog should be right aligned, based on the display's dismissal
	 * alignment.
	 *
	 * @param display display.
	 * @return <code>true</code> if dialog buttons are right-aligned.
	 */
	public static boolean detectRightAligned(Display display) {
		return display.getDismissalAlignment() == SWT.RIGHT;
	}

	/**
	 * Creates a button composite.
	 *
	 * @param parent The parent composite.
	 */
	public DialogButtons(final @NotNull Composite parent) {
		this.parent = parent;
	}

	// interface

	/**
	 * Adds a button to our button stack.
	 *
	 * @param command Command to execute.
	 * @param role    the role of button.
	 * @return The control.
	 */
	public @NotNull Button createButton(final @NotNull Action command, final @NotNull ButtonRole role) {
		final Button button = ActionControls.createChooserButton(command, getButtonComposite());
		registerButton(button, role);
		return button;
	}

	/**
	 * Creates and adds a text button.
	 *
	 * @param text The text.
	 * @return The control.
	 */
	public @NotNull Button addTextButton(final @NotNull String text) {
		return (Button) createControl(composite -> ControlFactory.createCheckBox(text, (Composite) composite));
	}

	/**
	 * Creates and adds an image label.
	 *
	 * @param image The image.
	 * @return The control.
	 */
	public @NotNull Label addImage(final @NotNull Image image) {
		return (Label) createControl(composite -> ControlFactory.createImageLabel(image, (Composite) composite));
	}

	/**
	 * Creates and adds a link.
	 *
	 * @param link     The link text.
	 * @param listener The listener.
	 * @return The control.
	 */
	public @NotNull Link addLink(final @NotNull String link, final @NotNull Listener listener) {
		return (Link) createControl(composite -> ControlFactory.createLink(link, listener, (Composite) composite));
	}

	/**
	 * Lays out all buttons, including dangerous affirmations and the extra control.
	 *
	 * @return composite containing the buttons.
	 */
	public @NotNull
	Control buildRightLayout() {
		return layout(new RightAlignedLayout(this));
	}

	/**
	 * Lays out the buttons with a gap between the affirmation buttons and the others. Dangerous
	 * affirmation buttons are not allowed here.
	 *
	 * @return composite containing the buttons.
	 */
	public @NotNull
	Control buildLeftLayout() {
		Assertions.assertTrue(dangerousAffirmationButtons == null);
		return layout(new LeftAlignedLayout(this));
	}

	// utils

	/**
	 * Returns a one-row composite to place buttons.
	 *
	 * @return The composite.
	 */
	private @NotNull Composite getButtonComposite() {
		if (buttonComposite == null) {
			buttonComposite = ControlFactory.createPanel(parent);
		}
		return buttonComposite;
	}

	/**
	 * Creates a control.
	 *
	 * @param factory The factory.
	 * @return The control.
	 */
	private @NotNull Control createControl(final @NotNull ComponentFactory factory) {
		final Control control = (Control) factory.createComponent(getButtonComposite());
		registerControl(control, ButtonRole.OTHER);
		return control;
	}

	/**
	 * Add a button to the list of buttons.
	 *
	 * @param button the button to add.
	 * @param role   the button role.
	 */
	private void registerButton(final @NotNull Button button, final @NotNull ButtonRole role) {
		Assertions.assertTrue(button.getParent() == getButtonComposite());
		registerControl(button, role);
	}

	/**
	 * Add a control to the list of buttons.
	 *
	 * @param control the control to add.
	 * @param role    its role.
	 */
	private void registerControl(final @NotNull Control control, final @NotNull ButtonRole role) {
		getButtonList(role).add(control);
	}

	/**
	 * Gets button list out of type.
	 *
	 * @param role The role.
	 * @return The button list.
	 */
	private @NotNull List getButtonList(final ButtonRole role) {
		if (role == ButtonRole.AFFIRMATION) {
			affirmationButtons = ensureList(affirmationButtons);
			return affirmationButtons;
		} else if (role == ButtonRole.AFFIRMATION_DANGEROUS) {
			dangerousAffirmationButtons = ensureList(dangerousAffirmationButtons);
			return dangerousAffirmationButtons;
		} else if (role == ButtonRole.CANCEL) {
			cancelButtons = ensureList(cancelButtons);
			return cancelButtons;
		} else {
			otherButtons = ensureList(otherButtons);
			return otherButtons;
		}
	}

	/**
	 * Initializes button list if needed.
	 *
	 * @param list The list.
	 * @return The list.
	 */
	private @NotNull List ensureList(final List list) {
		if (list == null) {
			return new ArrayList<>(2);
		} else {
			return list;
		}
	}

	/**
	 * Lays out the button composite with the given button layout.
	 *
	 * @param buttonLayout The button layout.
	 * @return The button control.
	 */
	private @NotNull
	Control layout(final ButtonLayout buttonLayout) {
		final Composite composite = Assertions.assertNotNull(buttonComposite);
		final TableGridLayout layout = TableGridLayout.create(composite);
		layout.addRow();
		buttonLayout.layoutButtons(layout);
		buttonLayout.finishLayout(layout);
		return composite;
	}

	/**
	 * @return <code>true</code> if dialog buttons are right-aligned.
	 */
	final boolean isRightAlignedInstance() {
		if (rightAlignedCache == null) {
			rightAlignedCache = detectRightAligned(parent.getDisplay());
			rightAlignedCache = isRightAligned.resolve(rightAlignedCache);
		}
		return rightAlignedCache;
	}
}
