/*
 * Wrapping pane whose content is a wrapping SWT Label in the given font; its text passes through
 * MnemonicText.escape before it is set.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class LabelPane extends WrappingComposite<Label> {
    final Font font;

    LabelPane(final String text, final int minWidth,
            final OffsetCounter counter, final Composite parent, final Font font) {
        // set before the super constructor, which already calls createControl()
        this.font = font;
        super(text, minWidth, counter, parent);
    }

    @Override
    protected Label createControl() {
        // SWT.WRAP lets the label break lines at the width hint that the base class computes.
        final Label label = new Label(this, SWT.WRAP);
        label.setFont(font);
        return label;
    }

    @Override
    protected void setControlText(final String tokenizedText,
            final Label control) {
        control.setText(MnemonicText.escape(tokenizedText));
    }
}
