/*
 * Callback for the end of a task, given the IOException that failed it or null on success, and
 * returning a UiAction.
 */
package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface ResultCallback {
  UiAction finished(@Nullable IOException error);
}
