/*
 * A tab folder drawn by the application: a row of CustomTabs on top and, below it, the content
 * composite of the selected tab. Content composites must be children of the folder.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomTabFolder extends Composite
{
    public interface SelectionListener
    {
        void selectionChanged(@NotNull CustomTabFolder folder);
    }

    /**
     * Tabs are kept in the order they were added, which is also their left-to-right order, because
     * measureTabs places each tab after the previous one.
     */
    final List<CustomTab> tabs = new ArrayList<>();
    @Nullable
    CustomTab selectedTab;
    /**
     * Set to true when the folder receives its Dispose event.
     */
    boolean disposing;
    final SelectionListener selectionListener;
    /**
     * Padding of 4 pixels scaled by the DPI factor, used above and below the tab text.
     */
    final int padding;
    /**
     * Zero until measureTabs first runs, during computeSize or layout.
     */
    int tabHeight;
    @Nullable
    private CustomTab hoverTab;

    public CustomTabFolder(@NotNull Composite parent, @NotNull SelectionListener selectionListener)
    {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.selectionListener = selectionListener;
        padding = 4 * ScaleUtil.getDpiFactor(this);
        setLayout(new FolderLayout());
        addListener(SWT.Paint, this::paint);
        addListener(SWT.MouseDown, e -> {
            CustomTab tab = tabAt(e.x, e.y);
            // Only a left-button press on a tab selects it. Presses elsewhere, or with other
            // buttons, are ignored.
            if (tab != null && e.button == 1)
            {
                setSelection(tab);
            }
        });
        addListener(SWT.MouseMove, e -> setHoverTab(tabAt(e.x, e.y)));
        addListener(SWT.MouseExit, e -> setHoverTab(null));
        addListener(SWT.Dispose, e -> disposing = true);
    }

    @NotNull
    public CustomTab addTab(@NotNull String text, @Nullable Composite content)
    {
        CustomTab tab = new CustomTab(this, text, content);
        tabs.add(tab);
        // The first tab added becomes selected and keeps its content shown. Every later tab's
        // content starts hidden until that tab is selected.
        if (selectedTab == null)
        {
            selectedTab = tab;
        }
        else
        {
            tab.setContentVisible(false);
        }
        layout(true, true);
        redraw();
        return tab;
    }

    @Nullable
    public CustomTab getSelection()
    {
        return selectedTab;
    }

    public void setSelection(@NotNull CustomTab tab)
    {
        // Reselecting the current tab returns early, so the listener fires only on a real change.
        if (tab == selectedTab)
        {
            return;
        }
        selectedTab = tab;
        layout(true, true);
        redraw();
        // The listener runs after layout, when the new tab's content is already visible.
        selectionListener.selectionChanged(this);
    }

    Color getHoverBackground()
    {
        return getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
    }

    Color getBorderColor()
    {
        return getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    void drawVerticalLine(int x, int y1, int y2, @NotNull GC gc)
    {
        gc.drawLine(x, y1, x, y2);
    }

    void drawHorizontalLine(int x1, int x2, int y, @NotNull GC gc)
    {
        gc.drawLine(x1, y, x2, y);
    }

    @Nullable
    private CustomTab tabAt(int x, int y)
    {
        // Returns the first tab that contains the point, or null over empty space.
        for (CustomTab tab : tabs)
        {
            if (tab.contains(x, y))
            {
                return tab;
            }
        }
        return null;
    }

    private void setHoverTab(@Nullable CustomTab tab)
    {
        // Repaints only when the hovered tab changes, not on every mouse move.
        if (tab != hoverTab)
        {
            hoverTab = tab;
            redraw();
        }
    }

    private void measureTabs()
    {
        GC gc = new GC(this);
        try
        {
            int x = 0;
            int textHeight = gc.getFontMetrics().getHeight();
            for (CustomTab tab : tabs)
            {
                tab.measure(gc);
                tab.place(x);
                x += tab.width;
            }
            // The tab height is the font height plus padding above and below. For example, a font
            // height of 15 with padding 4 gives 23.
            tabHeight = textHeight + 2 * padding;
        }
        finally
        {
            gc.dispose();
        }
    }

    private void paint(Event e)
    {
        GC gc = e.gc;
        gc.setBackground(getBackground());
        // end becomes the right edge of the last tab. With no tabs it stays 0, and the border line
        // spans the full width.
        int end = 0;
        for (CustomTab tab : tabs)
        {
            tab.draw(tab == selectedTab, tab == hoverTab, false, getForeground(), gc);
            end = tab.x + tab.width;
        }
        gc.setForeground(getBorderColor());
        // The line is drawn at y = tabHeight. The content area starts one pixel lower, so the line
        // is never covered.
        drawHorizontalLine(end, getClientArea().width, tabHeight, gc);
    }

    private final class FolderLayout extends Layout
    {
        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
        {
            // Tabs are measured again in both computeSize and layout, because text or font changes
            // leave no cached width valid.
            measureTabs();
            Point size = new Point(0, 0);
            for (Control child : getChildren())
            {
                Point childSize = child.computeSize(wHint, SWT.DEFAULT, flushCache);
                size.x = Math.max(size.x, childSize.x);
                size.y = Math.max(size.y, childSize.y);
            }
            if (!tabs.isEmpty())
            {
                CustomTab last = tabs.get(tabs.size() - 1);
                // The width must also fit the whole tab row plus one pixel.
                size.x = Math.max(size.x, last.x + last.width + 1);
            }
            // One extra pixel for the border line below the tabs.
            size.y += tabHeight + 1;
            return size;
        }

        @Override
        protected void layout(Composite composite, boolean flushCache)
        {
            measureTabs();
            Rectangle area = getClientArea();
            // The content area sits below the tab row and its line, with its height clamped to 0
            // when the folder is shorter than the tabs.
            Rectangle content = new Rectangle(area.x, area.y + tabHeight + 1, area.width, Math.max(0, area.height - tabHeight - 1));
            for (CustomTab tab : tabs)
            {
                tab.setContentVisible(tab == selectedTab);
            }
            for (Control child : getChildren())
            {
                // Every child gets the same bounds, hidden or not, so switching tabs needs no new
                // layout of the content.
                child.setBounds(content);
            }
        }
    }
}
