/*
 * Keeps an SWT button in step with an action. The constructor copies the enabled, selection and
 * icon state once, and propertyChanged reapplies the matching part when the action reports a
 * change. Whether text, image or both show is decided by two settings read once when the class
 * loads.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class ButtonBinding implements PropertyListener {

    private static final boolean showImage = Settings.getBoolean("ui.chooserButton.showImage", true);
    /**
     * Text is forced on whenever images are turned off, so a button never ends up showing neither.
     */
    private static final boolean showText = !showImage || Settings.getBoolean("ui.chooserButton.showText", false);

    private final Button button;
    private final Action action;
    private final boolean inlineIcon;

    public static void bind(@NotNull Button button, @NotNull Action action, boolean inlineIcon) {
        action.addPropertyListener(new ButtonBinding(button, action, inlineIcon));
    }

    private ButtonBinding(@NotNull Button button, @NotNull Action action, boolean inlineIcon) {
        this.button = button;
        this.action = action;
        this.inlineIcon = inlineIcon;

        button.setEnabled(action.isEnabled());
        if (action.isToggle()) {
            button.setSelection(action.isSelected());
        }
        updateIcon();
    }

    @Override
    public void propertyChanged(@NotNull String name) {
        // The binding is removed lazily, on the first change after the button was disposed.
        if (button.isDisposed()) {
            action.removePropertyListener(this);
            return;
        }

        if (name.equals("Enabled")) {
            button.setEnabled(action.isEnabled());
        } else if (name.equals("Name") || name.equals("icon")) {
            updateIcon();
        } else if (name.equals("Selected")) {
            button.setSelection(action.isSelected());
        } else if (name.equals("Selectable")) {
            throw new ActionException("The Selectable option must not be switched after having created components from the action!");
        }
    }

    private void updateIcon() {
        Image image = action.getImage();
        // With the default settings, an inline button that has an image shows only the image and
        // gets the name as tooltip. Otherwise, or when no image exists, the name becomes the label
        // and the image, possibly null, is set too.
        if (inlineIcon && image != null) {
            if (showText) {
                updateText();
            }
            if (showImage) {
                button.setImage(image);
            }
        } else {
            updateText();
            button.setImage(image);
        }
        if (inlineIcon && image != null && !showText) {
            button.setToolTipText(action.getName());
        }
    }

    private void updateText() {
        MnemonicText text = new MnemonicText();
        text.parse(button.getText());
        // The label is rebuilt from the button's current text parsed into MnemonicText, with the
        // action name (empty when null) as its text.
        text.setText(StringUtil.nullToEmpty(action.getName()));
        button.setText(Localizer.translateRequired(text.toDisplayString(), ElementKind.button, button.getParent()));
    }

}
