/*
 * Hides whether tabs are drawn by the application or by the native SWT TabFolder. create chooses
 * the kind from the tab.useOwn setting, which defaults to true except on macOS. Subclasses make
 * page composites and return TabHandle objects.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Abstraction for a tab container, independent of the underlying
 * widget ({@link NativeTabContainer} or {@link OwnTabContainer}).
 */
public abstract class TabContainer
{
    /**
     * Read once at class load, so every container in the process is of the same kind.
     */
    private static final boolean useOwnTabs =
            Settings.getBoolean("tab.useOwn", !Platform2.isMac());

    @NotNull
    public abstract Control getControl();

    @NotNull
    public abstract Composite newPageComposite();

    @NotNull
    public abstract Composite addPage(String title);

    public abstract TabHandle attachPage(Composite pageComposite);

    @NotNull
    public abstract TabHandle addTab(@NotNull String text);

    public abstract int getSelectionIndex();

    public abstract void addChangeListener(ChangeListener4 listener);

    @NotNull
    public static TabContainer create(@NotNull Composite parent)
    {
        return useOwnTabs
                ? new OwnTabContainer(parent)
                : new NativeTabContainer(parent);
    }

    /**
     * True once the underlying control has been disposed.
     */
    public final boolean isDisposed2()
    {
        return getControl().isDisposed();
    }
}
