/*
 * One tab of a CustomTabFolder, holding its label, an optional content composite and the layout
 * values size, x and width. draw paints the tab and its outline at x, using the folder's
 * tabHeight, padding and colors, while contains and getBounds hit-test the same area. setText and
 * remove change the folder's state and then ask it to lay out again.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * A single tab with optional content composite.
 */
public final class CustomTab
{
    private String text;
    @Nullable
    private final Composite composite;

    /**
     * size comes from measure; x and width come from place.
     */
    Point size;
    int x;
    int width;
    final CustomTabFolder owner;

    CustomTab(CustomTabFolder owner,
              String text,
              @Nullable Composite composite)
    {
        this.owner = owner;
        this.text = text;
        this.composite = composite;
    }

    /** Shows or hides the associated content composite. */
    void setContentVisible(boolean visible)
    {
        if (composite != null)
        {
            composite.setVisible(visible);
        }
    }

    /** Disposes the tab content composite. */
    public void dispose()
    {
        // Disposing the tab releases only the composite; remove does not call this.
        if (composite != null)
        {
            ScaleUtil.disposeControl(composite);
        }
    }

    /** Updates the tab label text. */
    public void setText(String text)
    {
        this.text = text;
        owner.layout(true, true);
        owner.redraw();
    }

    /** Removes the tab from the owner. */
    public void remove()
    {
        // A tab that is already gone is ignored, so a second remove does nothing.
        int index = owner.tabs.indexOf(this);
        if (index < 0)
        {
            return;
        }

        owner.tabs.remove(index);

        if (owner.selectedTab == this)
        {
            // The selection moves to the tab now at the same index, or to the last tab; for
            // example, removing selected index 2 of 3 tabs selects index 1. An empty folder gets
            // null.
            owner.selectedTab = owner.tabs.size() > 0
                    ? (CustomTab) owner.tabs.get(Math.min(index, owner.tabs.size() - 1))
                    : null;

            // The selection listener is not told while the folder is being disposed.
            if (!owner.disposing)
            {
                owner.selectionListener.selectionChanged(owner);
            }
        }

        owner.layout(true, true);
    }

    void measure(GC gc)
    {
        size = gc.stringExtent(getPaddedText());
        // Width is at least three times the text height; an extent of 20 by 15 becomes 45 wide.
        size.x = Math.max(size.x, size.y * 3);
    }

    private String getPaddedText()
    {
        return " " + text + " ";
    }

    void place(int x)
    {
        this.x = x;
        // Padding is added on both sides; with padding 4, size 45 gives width 53.
        width = size.x + 2 * owner.padding;
    }

    /**
     * @return the height offset of the item
     */
    final int draw(boolean selected,
                   boolean hover,
                   boolean focus,
                   Color textColor,
                   GC gc)
    {
        // Unselected tabs sit one pixel lower, which makes the selected one look raised; the
        // offset is also returned.
        int offset = selected ? 0 : 1;
        if (selected)
        {
            // The selected tab is filled with the current background down to tabHeight.
            gc.fillRectangle(x + 1,
                    1,
                    (width - 1),
                    owner.tabHeight);
        }
        else if (hover)
        {
            Color oldBg = gc.getBackground();
            // The hover color is set only for this fill and restored in finally, even if drawing
            // throws.
            gc.setBackground(owner.getHoverBackground());
            try
            {
                gc.fillRectangle(x + 1,
                        1 + offset,
                        width - 1,
                        owner.tabHeight - offset - 1);
            }
            finally
            {
                gc.setBackground(oldBg);
            }
        }

        gc.setForeground(owner.getBorderColor());
        owner.drawVerticalLine(x,
                offset + 1,
                owner.tabHeight, gc);
        // The top edge of the selected tab reaches one pixel further to the right.
        owner.drawHorizontalLine(x,
                x + width + (selected ? 0 : -1),
                offset,
                gc);
        if (!selected)
        {
            // Only unselected tabs get a bottom line, so the selected one stays open toward its
            // content.
            owner.drawHorizontalLine(x,
                    x + width - 1,
                    owner.tabHeight,
                    gc);
        }

        gc.setForeground(textColor);

        // draw string
        String s = getPaddedText();
        Point extent = gc.textExtent(s);
        // Centers the text; width 53 and text width 41 give x + 6.
        int textX = x + (width - extent.x) / 2;
        int textY = owner.padding + (selected ? 0 : 1);
        gc.drawString(s, textX, textY, true);

        if (focus)
        {
            // draw focus ring
            int delta = owner.padding / 3;
            // The ring surrounds the text, widened by a third of the padding; padding 6 adds 2 on
            // each side.
            gc.drawFocus(textX - delta,
                    textY - delta,
                    extent.x + 2 * delta,
                    extent.y + 2 * delta);
        }

        return offset;
    }

    /**
     * @return <code>true</code> if the coordinates lie within the
     * item, <code>false</code> otherwise
     */
    final boolean contains(int px, int py)
    {
        // Checks px from x through x + width - 1 and py from 0 through tabHeight.
        return MathUtil.isBetween(x, px, (x + width - 1)) &&
                MathUtil.isBetween(0, py, owner.tabHeight);
    }

    final Rectangle getBounds()
    {
        return new Rectangle(x, 0,
                width,
                owner.tabHeight);
    }
}
