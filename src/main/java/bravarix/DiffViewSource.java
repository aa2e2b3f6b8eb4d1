/*
 * Adapts a ProcessRunner and ThemeSettings into DiffOptions. Settings, focus helper and count are
 * read from provider.getActions() on each call rather than kept. Colors are built from the theme's
 * colors, and apply sets the group's model to the theme font.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;

public class DiffViewSource implements DiffOptions {
    private final ProcessRunner contents;
    private final ThemeSettings provider;

    public DiffViewSource(ProcessRunner contents, ThemeSettings provider ) {
        this.contents = contents;
        this.provider = provider;
    }

    @Override
    public ProcessRunner getContents() {
        return contents;
    }

    @Override
    public EditorSettings getSettings() {
        return provider.getActions();
    }

    @Override
    public DiffColorSet createColorSet(Display display) {
        return DiffColors.create(provider.getColors());
    }

    @Override
    public void apply(DiffGroup group) {
        group.setModel( provider.getFont() );
    }

    @Override
    public void clear(DiffGroup group) {

    }

    @Override
    public FocusHelper getDiffSource()
    {
        return provider.getActions().getFocusHelper();
    }

    @Override
    public int getCount() {
        return provider.getActions().getIndentSize();
    }
}
