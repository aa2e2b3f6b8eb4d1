/*
 * Picks the y value of a size, so the shared sizing code in TableGridLayout can work on heights;
 * toString reports "height".
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/*package*/ class HeightSizer implements SizeFunction {
    @Override
    public int measure(@NotNull Point size) {
        return size.y;
    }

    @Override
    public String toString() {
        return "height";
    }
}
