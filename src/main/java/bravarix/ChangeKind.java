/*
 * Kinds of tree change; RenameDetector2 treats ADD, COPY and RENAME as additions and DELETE as a
 * deletion.
 */
package bravarix;

public enum ChangeKind {
	ADD,
	COPY,
	RENAME,
	DELETE;

	private ChangeKind() {
	}
}
