/*
 * TabContainer backed by a native SWT TabFolder. Each page is a panel made by newPageComposite and
 * attached to a new TabItem. addTab and attachPage return a NativeTabHandle, while addPage returns
 * only the composite. Selection events are passed on to ChangeListener4 callbacks.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

final class NativeTabContainer extends TabContainer
{
    private final TabFolder folder;

    protected NativeTabContainer(Composite parent)
    {
        folder = new TabFolder(parent, SWT.TOP);
    }

    @Override
    @NotNull
    public Control getControl()
    {
        return folder;
    }

    @Override
    @NotNull
    public Composite addPage(String title)
    {
        Composite result = newPageComposite();

        TabItem item = new TabItem(folder, SWT.NONE);
        // Titles given to addPage and addTab go through Localizer for the tab element kind;
        // attachPage sets no text, so callers title it through the handle.
        item.setText(Localizer.translateRequired(title, ElementKind.tab, folder));
        item.setControl(result);

        return result;
    }

    @Override
    public TabHandle attachPage(Composite page)
    {
        final TabItem item = new TabItem(folder, SWT.NONE);
        // SWT needs the page to be a child of folder, as pages from newPageComposite are.
        item.setControl(page);
        return wrapTab(page, item);
    }

    @Override
    @NotNull
    public TabHandle addTab(@NotNull String text)
    {
        final Composite page = newPageComposite();

        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(Localizer.translateRequired(text, ElementKind.tab, folder));
        item.setControl(page);

        return wrapTab(page, item);
    }

    @Override
    @NotNull
    public Composite newPageComposite()
    {
        final Composite page = ControlFactory.createPanel(folder);
        // The margin scales with the display, so a factor of 2 gives 12 pixels.
        page.setLayout(new MarginLayout(6 * ScaleUtil.getDpiFactor(page)));

        return page;
    }

    @Override
    public int getSelectionIndex()
    {
        // SWT returns -1 when no tab is selected.
        return folder.getSelectionIndex();
    }

    @Override
    public void addChangeListener(final ChangeListener4 listener)
    {
        // Every Selection event notifies the listener with this container, which can then read
        // getSelectionIndex.
        folder.addListener(SWT.Selection,
                (Event event) -> listener.notifyChanged(NativeTabContainer.this));
    }

    @NotNull
    private TabHandle wrapTab(Composite page, TabItem item)
    {
        return new NativeTabHandle(this, item, page);
    }
}
