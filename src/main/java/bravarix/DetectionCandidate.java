/*
 * Holds a group pattern, a count and a string, unchanged after construction.
 */
package bravarix;

final class DetectionCandidate {
	final GroupPattern first;
	final Integer count;
	final String second;

	DetectionCandidate(GroupPattern first, int count, String second) {
		this.first = first;
		this.count = count;
		this.second = second;
	}
}
