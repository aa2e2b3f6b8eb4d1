/*
 * Maps an info object and a point to a result, or to null.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PointMapper {
  @Nullable Object map(@NotNull Object info, @NotNull Point point);
}
