package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * What a background job leaves to be done in the UI thread when it has finished.
 */
public interface UiAction {
	void runInEdt(@NotNull DialogListener2 context);
}
