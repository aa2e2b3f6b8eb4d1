/*
 * A dialog listener that by default is its own parent.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ActionContext extends DialogListener2 {
	@NotNull
	default ActionContext getParent() {
		return this;
	}
}
