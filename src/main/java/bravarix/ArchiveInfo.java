/*
 * Tells only whether the object behind it is disposed.
 */
package bravarix;

public interface ArchiveInfo {
	boolean isDisposed();
}
