/*
 * Single-method callback that configuration objects invoke to report a modification.
 */
package bravarix;

public interface ChangeListener {
	void setChanged();
}
