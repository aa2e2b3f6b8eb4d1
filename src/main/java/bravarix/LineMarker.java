/*
 * Pairs a line index with a bullet flag; null bullet means indent only.
 */
package bravarix;

class LineMarker {
	final int lineIndex;
	final Boolean bullet;

	protected LineMarker(int lineIndex, Boolean bullet) {
		this.lineIndex = lineIndex;
		this.bullet = bullet;
	}
}
