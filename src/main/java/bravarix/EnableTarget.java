/*
 * Receiver of a ControlEnabler's computed state, also reporting whether it currently holds focus.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Control;

public interface EnableTarget {
  void updateState(boolean sourceValid, List<Control> coveredControls);
  boolean isFocused();
}
