/*
 * Base for drawable graph cells that share a colour palette and a maximum text width. Subclasses
 * implement paint and record their extent through setStartSize and setEndPos; elements may also
 * hold children. The static helpers draw text vertically centred in a row. When the text is wider
 * than the limit, they shorten it with a middle ellipsis and restore the GC's foreground and
 * antialias state afterwards.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GraphElement {
	private final ColorPalette palette;
	private final int maxWidth;
	/**
	 * Stays null until the first addChild, which creates the list.
	 */
	private List children;
	/**
	 * startPos and endPos are -1 until a subclass sets them while painting.
	 */
	private int startPos;
	private int endPos;
	private int size;

	public abstract int paint(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean, @Nullable RowStyle paramLaneInfo, GC paramGC, boolean paramBoolean1);

	protected static int offsetPlusOne(int paramInt) {
		return paramInt + 1;
	}

	protected static int offsetMinusThree(int paramInt) {
		return paramInt - 3;
	}

	protected static void drawClippedText(GC paramGC, int paramInt1, int paramInt2, int paramInt3, @NotNull Color paramColor, int paramInt4, String paramString, boolean paramBoolean, int paramInt5) {
		// When the flag is false, nothing is drawn and the GC is left untouched.
		if (!paramBoolean) {
			return;
		}
		Color color = paramGC.getForeground();
		// The antialias setting and foreground are saved first and restored in finally, so the
		// caller's GC state survives even if drawing throws.
		int i = ScaleUtil.resetAntialias(paramGC);
		try {
			paramGC.setForeground(paramColor);
			// Vertical padding is half of (row height minus 3, minus paramInt4, plus 1), never
			// negative. For height 20 and paramInt4 13, this gives (17 - 13 + 1) / 2 = 2.
			int j = Math.max(0, (offsetMinusThree(paramInt3) - paramInt4 + 1) / 2);
			String str = paramString;
			// Text of two characters or fewer is never shortened, even if it is too wide.
			if (paramString.length() > 2 && paramGC.stringExtent(str).x > paramInt5) {
				// binary search for the number of characters to cut so that the text fits
				int k = 0;
				// k is a cut count known to be too wide (0 cuts nothing). m is the candidate that
				// is finally drawn. The search halves the gap until the two are adjacent, so m
				// ends as the smallest cut found to fit, or length-1 if nothing narrower fits. An
				// exact fit stops the search early.
				int m = paramString.length() - 1;
				while (m - k > 1) {
					int n = (k + m) / 2;
					int x = paramGC.stringExtent(ellipsize(paramString, n)).x;
					if (x == paramInt5) {
						m = n;
						break;
					}
					if (x < paramInt5) {
						m = n;
						continue;
					}
					k = n;
				}
				str = ellipsize(paramString, m);
			}
			paramGC.drawString(str, paramInt1, offsetPlusOne(paramInt2) + j, true);
		} finally {
			paramGC.setForeground(color);
			ScaleUtil.restoreAntialias(paramGC, i);
		}
	}

	protected static Point measureClipped(String paramString, GC paramGC, int paramInt) {
		Point localPoint = paramGC.stringExtent(paramString);
		// Returns the real extent when it fits; otherwise it keeps the height and clamps the width
		// to the limit.
		return localPoint.x <= paramInt ? localPoint : new Point(paramInt, localPoint.y);
	}

	protected GraphElement(@NotNull ColorPalette paramColorPalette, int paramInt) {
		this.startPos = -1;
		this.endPos = -1;
		this.palette = paramColorPalette;
		this.maxWidth = paramInt;
	}

	protected Point measureText(String paramString, GC paramGC) {
		return measureClipped(paramString, paramGC, this.maxWidth);
	}

	protected void drawClippedText(GC paramGC, int paramInt1, int paramInt2, int paramInt3, @NotNull Color paramColor, int paramInt4, String paramString, boolean paramBoolean) {
		drawClippedText(paramGC, paramInt1, paramInt2, paramInt3, paramColor, paramInt4, paramString, paramBoolean, this.maxWidth);
	}

	@NotNull
	public final List getChildren() {
		List listRef;
		// Callers get a read-only view, or an empty list when no child was ever added.
		listRef = this.children != null ? Collections.unmodifiableList(this.children) : Collections.emptyList();
		return listRef;
	}

	@Nullable
	protected final Color colorOf(@Nullable RowStyle paramLaneInfo) {
		// Returns null without a row style; otherwise the row's palette resolves its key against
		// this element's palette.
		return paramLaneInfo != null ? paramLaneInfo.palette.colorFor(this.palette, paramLaneInfo.key) : null;
	}

	public final int getStartPos() {
		return this.startPos;
	}

	protected final void setStartSize(int paramInt1, int paramInt2) {
		this.startPos = paramInt1;
		this.size = paramInt2;
	}

	public final int getEndPos() {
		return this.endPos;
	}

	protected final void setEndPos(int paramInt) {
		this.endPos = paramInt;
	}

	public final void addChild(@NotNull GraphElement paramGraphElement) {
		if (this.children == null) {
			this.children = new ArrayList();
		}
		this.children.add(paramGraphElement);
	}

	// replaces paramInt characters in the middle of the string with an ellipsis
	private static String ellipsize(String paramString, int paramInt) {
		// The cut is split around the middle, with the odd character taken from the right. For
		// example, "abcdefgh" with 3 cut keeps "abc" and "gh", giving "abc...gh".
		int i = paramString.length();
		int j = paramInt / 2;
		return paramString.substring(0, i / 2 - j) + "..." + paramString.substring(i / 2 + (paramInt - j));
	}
}
