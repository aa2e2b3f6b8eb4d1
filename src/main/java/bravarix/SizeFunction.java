/*
 * Reduces a width-and-height size to one dimension, so one algorithm serves both rows and columns.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/*package*/ interface SizeFunction {
    int measure(@NotNull Point size);
}
