package bravarix;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A scrolled panel of lines, each line showing an object, that scrolls in step with others.
 */
public interface ScrollPanel {
  boolean hasContent();

  @NotNull
  Rectangle getClientArea();

  int getScrollY();

  void setScrollY(int y);

  int getMaxScrollY();

  int getTopPixel();

  boolean isFocused();

  @Nullable
  Integer getLineAtY(int y);

  @Nullable
  Object getObjectAtLine(int line);

  @Nullable
  Object getPreviousObject(@Nullable Object object);
}
