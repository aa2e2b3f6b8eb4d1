/*
 * Callback for EventDispatcher, which passes every event key related to one fire.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ModelEventListener {

	void event(@NotNull Set types);

}
