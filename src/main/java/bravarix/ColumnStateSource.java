package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Source for column states.
 */
public interface ColumnStateSource {

  ColumnState getState(@NotNull String id);

}
