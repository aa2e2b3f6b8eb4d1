/*
 * Loads the UI settings from ui-settings.yml in the system folder. It exposes layout settings from
 * the "configuration" child, and a document view built from the "bounds" child and the "columns"
 * column state.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ViewSettings extends SettingsFile {

    /**
     * Field initializers run after the SettingsFile constructor returns, so settings is already
     * loaded when ensureChild is called.
     */
    private final LayoutSettings layoutSettings =
        new LayoutSettings( settings.ensureChild( "configuration" ) );
    private final DocumentViewImpl documentView;

    @NotNull
    public static ViewSettings load( @NotNull final Path systemFolder, final ChangeListener changeListener, @NotNull final Set <Path> loadedFiles ) {
        return new ViewSettings(
            systemFolder.resolve( "ui-settings.yml" ),
            changeListener,
            loadedFiles
        );
    }

    private ViewSettings( final Path path, final ChangeListener changeListener, final Set <Path> loadedFiles ) {
        super(
            path,
            changeListener,
            loadedFiles
        );

        final Document bounds = new Document( settings.ensureChild( "bounds" ) );
        final ColumnStateStore columns =
            ColumnStateStore.load( "columns", settings );
        documentView = new DocumentViewImpl(
            bounds,
            columns
        );
    }

    public LayoutSettings getLayout() {
        return layoutSettings;
    }

    @NotNull
    public DocumentView getDocumentView() {
        return documentView;
    }

    /**
     * Returns the same object as getDocumentView, so dialog and document settings share one store.
     */
    @NotNull
    public DocumentView getDialogSettings() {
        return documentView;
    }

}
