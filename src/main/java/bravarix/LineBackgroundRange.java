/*
 * Line background color span from a start offset; end is set on closing.
 */
package bravarix;

class LineBackgroundRange {
	final ColorValue style;

	final int start;

	int end;

	LineBackgroundRange(ColorValue style, int start) {
		this.style = style;
		this.start = start;
	}
}
