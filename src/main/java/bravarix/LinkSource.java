/*
 * A row object that exposes its non-null underlying source through getSource.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface LinkSource {
  @NotNull
  Object getSource();
}
