/*
 * Holds a rectangle as left, right, top and bottom edges, with right and bottom one past the last
 * covered pixel, and offers the geometry PlacementFinder needs: clipping, overlap area with a
 * placed window and size clamping.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RectBounds {

    /**
     * right equals x plus width, so the width is right minus left and adjacent rectangles share an
     * edge value.
     */
    final int left;
    final int right;
    final int top;
    final int bottom;

    /**
     * Copies a Rectangle without the positive-size assertions applied by the edge constructor.
     */
    RectBounds(Rectangle bounds) {
        this.left = bounds.x;
        this.right = bounds.x + bounds.width;
        this.top = bounds.y;
        this.bottom = bounds.y + bounds.height;
    }

    /**
     * Requires a positive width and height; intersect only calls it after checking that.
     */
    protected RectBounds(int left, int right, int top, int bottom) {
        Assertions.assertTrue(right > left);
        Assertions.assertTrue(bottom > top);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Nullable
    protected RectBounds intersect(@NotNull RectBounds other) {
        int intersectLeft = Math.max(this.left, other.left);
        int intersectRight = Math.min(this.right, other.right);
        int intersectTop = Math.max(this.top, other.top);
        int intersectBottom = Math.min(this.bottom, other.bottom);
        // Rectangles that only touch yield null; e.g. left/right 0..10 and 10..20 give
        // intersectLeft 10 and intersectRight 10.
        if (intersectLeft >= intersectRight || intersectTop >= intersectBottom) {
            return null;
        }
        return new RectBounds(intersectLeft, intersectRight, intersectTop, intersectBottom);
    }

    protected int overlapArea(int x, int y, int width, int height) {
        Assertions.assertTrue(width > 0);
        Assertions.assertTrue(height > 0);
        // Multiplies horizontal and vertical overlap lengths; e.g. edges 0..10 by 0..10 against a
        // 5x5 window at (8, 8) give 2 by 2, so 4.
        return MathUtil.overlapLength(left, right, x, x + width) *
            MathUtil.overlapLength(top, bottom, y, y + height);
    }

    protected Rectangle toRectangle() {
        return new Rectangle(left, top, right - left, bottom - top);
    }

    protected Point clampSize(Point size) {
        int maxWidth = right - left;
        int maxHeight = bottom - top;
        // A size that already fits is returned as the same object; otherwise each axis is capped
        // separately, e.g. 1000x400 in 800x600 becomes 800x400.
        if (size.x <= maxWidth && size.y <= maxHeight) {
            return size;
        }
        return new Point(
            Math.min(size.x, maxWidth),
            Math.min(size.y, maxHeight)
        );
    }
}
