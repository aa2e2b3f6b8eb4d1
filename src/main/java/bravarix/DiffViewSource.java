package bravarix;

import org.eclipse.swt.widgets.Display;

public class DiffViewSource implements DiffViewInput {
    private final ProcessRunner contents;
    private final DiffViewData provider;

    public DiffViewSource(ProcessRunner contents, DiffViewData provider ) {
        this.contents = contents;
        this.provider = provider;
    }

    @Override
    public ProcessRunner getContents() {
        return contents;
    }

    @Override
    public EditorSettings getSettings() {
        return provider.getSettings();
    }

    @Override
    public DiffColorSet getColorSet(Display display) {
        return DiffColors.create(provider.getColors());
    }

    @Override
    public void apply(DiffGroup group) {
        group.setModel( provider.getModel() );
    }

    @Override
    public void clear(DiffGroup group) {

    }

    @Override
    public DiffLineModel getDiffSource()
    {
        return provider.getSettings().getDiffSource();
    }

    @Override
    public int getCount() {
        return provider.getSettings().getCount();
    }
}
