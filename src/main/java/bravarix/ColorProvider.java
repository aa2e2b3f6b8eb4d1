/*
 * Supplies a color computed for a given SWT control, for colors that depend on that control.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface ColorProvider {

  Color getColor(@NotNull Control control);

}
