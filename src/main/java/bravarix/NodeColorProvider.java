package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The background and the line of a diff element on each side.
 */
public interface NodeColorProvider {
  @Nullable
  Color leftColor(@NotNull Object element);

  @Nullable
  Color rightColor(@NotNull Object element);

  int leftPosition(Object element);

  int rightPosition(Object element);
}
