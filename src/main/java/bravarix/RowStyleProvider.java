package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines an item of a line view covers, from start (inclusive) to end (exclusive), and the
 * background of those lines, plain and focused.
 */
public interface RowStyleProvider<T> {

  int getLineStart(T item);

  int getLineEnd(T item);

  @Nullable
  Color getBackgroundColor(@NotNull T item);

  @Nullable
  Color getFocusColor(@NotNull T item);
}
