/*
 * Wrapping pane whose content is a read-only StyledText. The base constructor calls
 * createControl() to build it with the stored font and a link tooltip listener bound to the
 * options. It then calls setControlText(), which renders the tokenized markup through the stored
 * parser into style ranges.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import com.miratra.io.TextParser;
import com.miratra.app.gui.theme.ThemeHelper;

class StyledTextPane extends WrappingComposite<StyledText> {
    final Font font;
    final ActionListener options;
    final TextParser parser;

    StyledTextPane(final String text, final int minWidth,
            final OffsetCounter counter, final Composite parent, final Font font,
            final ActionListener options, final TextParser parser) {
        // set before the super constructor, which already calls createControl()
        this.font = font;
        this.options = options;
        this.parser = parser;
        super(text, minWidth, counter, parent);
    }

    @Override
    protected StyledText createControl() {
        final StyledText result = ControlFactory2.createStyledText(this, font);
        // Takes the inherited skin class and this composite's current background, and installs the
        // link tooltip listener with the options.
        ThemeHelper.setSkinClass("inherit", result);
        result.setBackground(getBackground());
        LinkTooltipListener.install(result, options);

        return result;
    }

    @Override
    protected void setControlText(final String tokenizedText,
            final StyledText styledText) {
        ControlFactory2.applyStyledText(tokenizedText, parser, styledText);
    }
}
