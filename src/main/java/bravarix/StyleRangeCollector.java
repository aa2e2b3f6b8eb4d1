/*
 * Receives render callbacks from a parsed StyledTextBuilder and turns them into SWT StyleRanges
 * appended to a list the caller owns. Paragraph starts are applied straight to the StyledText as
 * bullets and wrap indents. The caller sets the text first and applies the collected list
 * afterwards.
 */
package bravarix;

import java.util.List;

import com.miratra.io.RenderTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

class StyleRangeCollector implements RenderTarget {
    final List ranges;
    final StyledText text;
    final StyleRange template;

    StyleRangeCollector(final List ranges, final StyledText text,
            final StyleRange template) {
        this.ranges = ranges;
        this.text = text;
        this.template = template;
    }

    @Override
    public void addRange(final int start, final int end, final boolean bold,
            final boolean italic, final boolean underline,
            final boolean alternateFont) {
        final StyleRange range = new StyleRange();
        range.start = start;
        // end is exclusive: a range from 4 to 9 covers 5 characters.
        range.length = end - start;

        if (alternateFont)
            range.font = UiThread.getFonts().getMonospaceFont();
        // Bold and italic combine, so both true gives SWT.BOLD | SWT.ITALIC. The alternate font (code) is
        // the monospace font from the UI resources.
        range.fontStyle = (bold ? SWT.BOLD : SWT.NONE)
                | (italic ? SWT.ITALIC : SWT.NONE);
        range.underline = underline;

        ranges.add(range);
    }

    @Override
    public void addDataRange(final int start, final int end, final String data) {
        final StyleRange range = new StyleRange();
        range.start = start;
        range.length = end - start;

        // Link ranges get a link-style underline and carry the data string on the range;
        // ScaleUtil.applyUnderlineColor then gives it the link colour.
        range.underline = true;
        range.underlineStyle = SWT.UNDERLINE_LINK;
        range.data = data;
        ScaleUtil.applyUnderlineColor(range, text.getDisplay());

        ranges.add(range);
    }

    @Override
    public void beginParagraph(final int offset, final int line) {
        text.setLineBullet(line, 1, new Bullet(template));

        // Wrapped lines of the paragraph are indented by the template's glyph width, so they line
        // up after the bullet.
        text.setLineWrapIndent(line, 1, template.metrics.width);
    }
}
