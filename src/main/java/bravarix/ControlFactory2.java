/*
 * Static helpers that build read-only text widgets: panes that wrap within a width limit, a bare
 * label, and a multi-line StyledText filled from parsed markup. Label text is translated and/or
 * escaped before it reaches LabelPane. Styled text goes through a TextParser whose output
 * StyleRangeCollector turns into style ranges and paragraph bullets. computeWrappedSize
 * binary-searches widths using a caller-supplied Label, and measureTextWidth measures word by word
 * with one.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import com.miratra.io.StyledTextBuilder;
import com.miratra.io.TextParser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControlFactory2 {
    public static Control createLabel(final String text,
            final Font font, final int minWidth, @NotNull final Composite parent) {
        // Translates the text as a label for the parent and escapes mnemonics, then passes
        // minWidth on as the pane's width limit, with no counter.
        return createLabelPane(
                MnemonicText.escape(Localizer.translateRequired(text,
                        ElementKind.label, parent)), font, minWidth, null, parent);
    }

    public static Control createTextLabel(final String tokenizedText,
            final Font font, final int maxWidth, @NotNull final Composite parent) {
        // Unlike createLabel, there is no translation; the text is only escaped.
        return createLabelPane(MnemonicText.escape(tokenizedText), font, maxWidth,
                null, parent);
    }

    public static Control createLabelPane(final String tokenizedText,
            final Font font, final int maxWidth, @Nullable final OffsetCounter counter,
            @NotNull final Composite parent) {
        return new LabelPane(tokenizedText, maxWidth, counter, parent, font);
    }

    public static Control createStyledPane(final String tokenizedText,
            final Font font, final int maxWidth,
            @NotNull final Composite parent, @NotNull final ActionListener options) {
        // Convenience overload with no offset counter and a fresh TextParser for each pane.
        return createStyledPane(tokenizedText, font, maxWidth, null, parent,
                new TextParser(), options);
    }

    public static Control createStyledPane(final String tokenizedText,
            final Font font, final int maxWidth,
            @Nullable final OffsetCounter counter, @NotNull final Composite parent,
            @NotNull final TextParser parser, @NotNull final ActionListener options) {
        return new StyledTextPane(tokenizedText, maxWidth, counter, parent, font,
                options, parser);
    }

    public static org.eclipse.swt.graphics.Point computeWrappedSize(
            final String text, final int minWidth,
            final int maxDefaultWidth, final int heightHint, final Label label,
            final boolean enforceParagraphBreaks) {
        Assertions.check(minWidth < maxDefaultWidth);
        final Logger logger = LoggerFactory
                .getLogger("q.textLabel.autoWrapping");

        // binary search for the smallest width that keeps the text within heightHint
        int knownFitsWidth = minWidth;
        // The lower bound holds widths at which the label is taller than heightHint; the upper
        // bound holds widths at which it is not. The upper bound starts at maxDefaultWidth without
        // being measured.
        int knownDoesntFitWidth = maxDefaultWidth;
        while (knownDoesntFitWidth - knownFitsWidth > 1) {
            // The midpoint is rounded up: bounds 100 and 200 try 150, and bounds 100 and 102 try
            // 101. The loop stops once the bounds are adjacent.
            final int possibleFitsWidth = (knownFitsWidth + 1
                    + knownDoesntFitWidth) / 2;
            final org.eclipse.swt.graphics.Point preferredSize = label
                    .computeSize(possibleFitsWidth, SWT.DEFAULT);

            if (logger.isDebugEnabled())
                logger.debug(" preferredSize for width=" + possibleFitsWidth
                        + ": " + preferredSize.x + "x" + preferredSize.y);
            // With enforceParagraphBreaks set, a height below heightHint is treated as a failed
            // measurement. The text is logged and the search stops with the bounds reached so far.
            if (enforceParagraphBreaks && preferredSize.y < heightHint) {
                logger.error("error detecting size for the following text (maxDefaultWidth = "
                        + maxDefaultWidth + ")");
                logger.error(TextUtils.quote(text));
                break;
            }
            if (preferredSize.y > heightHint)
                knownFitsWidth = possibleFitsWidth;
            else
                knownDoesntFitWidth = possibleFitsWidth;
        }
        // Lower bound plus one, which equals the upper bound after a normal finish. Example:
        // minWidth 100, maxDefaultWidth 200, and every width from 140 up fits; the search ends
        // with bounds 139 and 140 and returns 140 by heightHint.
        final int width = knownFitsWidth + 1;
        if (logger.isDebugEnabled())
            logger.debug(" preferredSize for '" + text + "': " + width + "x"
                    + heightHint);
        return new org.eclipse.swt.graphics.Point(width, heightHint);

    }

    public static Control createSimpleLabel(final String text,
            @NotNull final Font font, @NotNull final Composite parent) {
        final Label result = new Label(parent, SWT.LEFT);
        result.setText(text);
        result.setFont(font);
        return result;
    }

    public static int measureTextWidth(final String text, final Label label) {
        // Splits on spaces and newlines and keeps the widest word's preferred width. Empty text
        // gives 0, and the label is left showing the last word.
        int result = 0;
        final StringTokenizer tokenizer = new StringTokenizer(text, " \n",
                false);
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken();
            label.setText(token);
            result = Math.max(result,
                    LayoutUtil.getPreferredSize(label).x);
        }
        return result;
    }

    @NotNull
    public static StyledText createStyledText(final Composite parent,
            final Font font) {
        final StyledText result = new StyledText(parent,
                SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        /*
         * no caret for the read-only text
         */
        result.setCaret(null);
        result.setFont(font);

        return result;
    }

    public static void applyStyledText(final String tokenizedText,
            final TextParser parser, final StyledText text) {
        // The glyph metrics width of 10 becomes the bullet width and wrap indent that
        // StyleRangeCollector gives every paragraph.
        final StyleRange defaultStyle = new StyleRange();
        defaultStyle.metrics = new org.eclipse.swt.graphics.GlyphMetrics(0, 0,
                10);
        final StyledTextBuilder builder = parser.parse(tokenizedText);

        // The text is set before rendering because the collector puts bullets on lines of this
        // text and the ranges refer to its offsets.
        text.setText(builder.getText());

        final List styleRanges = new ArrayList();
        builder.render(new StyleRangeCollector(styleRanges, text,
                defaultStyle));
        // All ranges are applied in one call after rendering, in the order the parser emitted
        // them.
        text.setStyleRanges((StyleRange[]) styleRanges
                .toArray(new StyleRange[0]));
    }
}
