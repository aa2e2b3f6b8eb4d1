/*
 * Hook that inspects an event on a StyledText and returns a boolean to its caller.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;

public interface KeyBinding {
   boolean execute(StyledText text, Event event);
}
