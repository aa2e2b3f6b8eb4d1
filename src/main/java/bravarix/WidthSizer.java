/*
 * Picks the x value of a size, so the shared sizing code in TableGridLayout can work on widths;
 * toString reports "width".
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/*package*/ class WidthSizer implements SizeFunction {
    @Override
    public int measure(@NotNull Point size) {
        return size.x;
    }

    @Override
    public String toString() {
        return "width";
    }
}
