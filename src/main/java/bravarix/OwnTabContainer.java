/*
 * TabContainer backed by the application-drawn CustomTabFolder; pages are made and titled like
 * those of NativeTabContainer.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class OwnTabContainer extends TabContainer
{
    private final CustomTabFolder folder;
    /**
     * Read each time the folder reports a change, so listeners added after construction are still
     * told.
     */
    private final List<ChangeListener4> listeners = new ArrayList<>();

    OwnTabContainer(Composite parent)
    {
        // The folder's change callback passes this container, not the folder, to each listener.
        folder = new CustomTabFolder(parent, f -> {
            for (ChangeListener4 listener : listeners)
            {
                listener.notifyChanged(this);
            }
        });
    }

    @Override
    @NotNull
    public Control getControl()
    {
        return folder;
    }

    @Override
    @NotNull
    public Composite newPageComposite()
    {
        final Composite page = ControlFactory.createPanel(folder);
        // Inner margin of 6 pixels scaled by the display factor, so 12 at a factor of 2.
        page.setLayout(new MarginLayout(6 * ScaleUtil.getDpiFactor(page)));
        return page;
    }

    @Override
    @NotNull
    public Composite addPage(String title)
    {
        Composite page = newPageComposite();
        // The title goes through the localizer as a tab label, and the page itself is returned
        // rather than a handle.
        folder.addTab(Localizer.translateRequired(title, ElementKind.tab, folder), page);
        return page;
    }

    @Override
    public TabHandle attachPage(Composite page)
    {
        // Uses the caller's page as it is, without the margin layout of newPageComposite, and
        // starts with an empty title.
        return wrapTab(folder.addTab("", page), page);
    }

    @Override
    @NotNull
    public TabHandle addTab(@NotNull String text)
    {
        Composite page = newPageComposite();
        return wrapTab(folder.addTab(Localizer.translateRequired(text, ElementKind.tab, folder), page), page);
    }

    @Override
    public int getSelectionIndex()
    {
        // Gives -1 when nothing is selected or when the selection is not among the folder's tabs.
        return folder.tabs.indexOf(folder.getSelection());
    }

    @Override
    public void addChangeListener(ChangeListener4 listener)
    {
        listeners.add(listener);
    }

    /**
     * setTitle sets the text as given, without the localizer that addTab uses, and dispose only
     * calls the tab's remove.
     */
    @NotNull
    private static TabHandle wrapTab(CustomTab tab, Composite page)
    {
        return new TabHandle()
        {
            @Override
            public void setTitle(@NotNull String title)
            {
                tab.setText(title);
            }

            @Override
            public Composite getComposite()
            {
                return page;
            }

            @Override
            public void dispose()
            {
                tab.remove();
            }
        };
    }
}
