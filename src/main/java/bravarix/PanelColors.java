/*
 * Extends ColorResolver with a foreground colour and a border colour that may depend on the
 * container.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public interface PanelColors extends ColorResolver {
    @NotNull
    Color getForeground();

    @NotNull
    Color getBorderColor(@NotNull Composite container);
}
