/*
 * Two constants, candidate and file, naming the kinds a candidate can be.
 */
package bravarix;

public enum CandidateKind {
	candidate,
	file
}
