/*
 * Supplies a diff view with its contents, settings, colors, group hooks, diff source and a count.
 */
package bravarix;

import org.eclipse.swt.widgets.Display;

public interface DiffOptions {
    ProcessRunner getContents();

    EditorSettings getSettings();

    DiffColorSet createColorSet(Display display);

    void apply(DiffGroup group);

    void clear(DiffGroup group);

    FocusHelper getDiffSource();

    int getCount();
}
