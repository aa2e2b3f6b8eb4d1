/*
 * Callback that TableModel runs on each modification of its text control, passing no event
 * details.
 */
package bravarix;

public interface TextChangeListener {
	void stateChanged();
}
