/*
 * Draws a right-pointing triangle, filled or outlined, in the row's marker colour. It records the
 * triangle's start and size and returns its right edge. The width is 60% of the row height, capped
 * at 14.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class TriangleCell extends GraphElement {
	private final boolean filled;

	public TriangleCell(boolean paramBoolean, @NotNull ColorPalette paramColorPalette) {
		// Integer.MAX_VALUE as the width limit means text measured through this cell is never
		// clipped.
		super(paramColorPalette, 2147483647);
		this.filled = paramBoolean;
	}

	@Override
	public int paint(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, RowStyle paramLaneInfo, GC paramGC, boolean paramBoolean2) {
		if (paramBoolean1) {
			// When the flag is set, the triangle starts 4 pixels further right.
			paramInt1 += 4;
		}
		setStartSize(paramInt1, paramInt3);
		Color color = paramLaneInfo != null ? paramLaneInfo.palette.markerColor(paramLaneInfo.key) : null;
		Color localColor = paramLaneInfo != null ? color : null;
		int i = triangleWidth(paramInt3);
		int j = paramInt1 + i - 1;
		// Without a row style nothing is drawn, but the start, size and end are still recorded.
		if (localColor != null) {
			int k = offsetPlusOne(paramInt2);
			int m = offsetMinusThree(paramInt3);
			// For row height 20, the width is 12 and m is 17, so n is 2. The top is 2 below the
			// padded row start and the bottom is 15 below it, then raised to 16 so the height is
			// even. The apex sits at 9.
			int n = Math.max(0, (m - i) / 2);
			int i1 = k + n;
			int i2 = k + m - n;
			if ((i2 - i1) % 2 != 0) {
				i2++;
			}
			int i3 = (i1 + i2) / 2;
			// On some platforms, all vertical points are shifted up by one pixel.
			if (Platform2.needsPolygonOffset()) {
				i1--;
				i3--;
				i2--;
			}
			Color localColor1;
			if (this.filled) {
				localColor1 = paramGC.getBackground();
				try {
					paramGC.setBackground(localColor);
					paramGC.fillPolygon(new int[] { paramInt1, i1, paramInt1, i2, j, i3 });
				} finally {
					paramGC.setBackground(localColor1);
				}
			} else {
				// The outline is inset by 2 so the 2-pixel stroke stays inside the filled
				// triangle's bounds.
				int[] arrayOfInt = { paramInt1 + 2, i1 + 2, paramInt1 + 2, i2 - 2, j - 2, i3 };
				int i5 = paramGC.getLineWidth();
				localColor1 = paramGC.getForeground();
				try {
					paramGC.setLineWidth(2);
					paramGC.setForeground(localColor);
					paramGC.drawPolygon(arrayOfInt);
				} finally {
					paramGC.setLineWidth(i5);
					paramGC.setForeground(localColor1);
				}
			}
		}
		setEndPos(j);
		return j;
	}

	public int triangleWidth(int paramInt) {
		// Height 20 gives 12; height 30 gives 18, which is capped at 14.
		int i = Math.min(14, paramInt * 6 / 10);
		return i;
	}
}
