package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * How the toggle area marks annotated lines: the mark colour (null: the widget's foreground).
 */
public final class AnnotationOptions {
  @Nullable
  final Color color;

  public AnnotationOptions(@Nullable Color color) {
    this.color = color;
  }
}
