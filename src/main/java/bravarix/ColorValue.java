/*
 * Wraps one color source and turns it into an SWT Color for a specific control through resolve.
 * The source is a theme color, an SWT system color constant, a color provider or a theme key
 * string. Equality and hashing follow the wrapped source.
 */
package bravarix;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ThemeHelper;

public final class ColorValue {

  private final Object value;

  /**
   * Returns null only for a null value. Otherwise the runtime type of the wrapped object picks the
   * lookup, checked in the order below.
   */
  public static @Nullable @Contract("!null, _ -> !null") Color resolve(
      final @Nullable ColorValue value, @NotNull final Control control) {
    if (value == null) {
      return null;
    }

    if (value.value instanceof ThemeColor) {
      return ((ThemeColor)value.value).toColor();
    }

    // Integers are SWT system color constants, looked up on the control's own display.
    if (value.value instanceof Integer) {
      final Display display = control.getDisplay();
      final int systemColor = (Integer)value.value;
      return display.getSystemColor(systemColor);
    }

    if (value.value instanceof ColorProvider) {
      return ((ColorProvider)value.value).getColor(control);
    }

    if (value.value instanceof String) {
      return ThemeHelper.findControlColor((String)value.value, control);
    }

    // Reached when the wrapped object matches none of the handled types.
    throw new ObjectMissingException();
  }

  public ColorValue(@NotNull final ThemeColor value) {
    this.value = value;
  }

  public ColorValue(@NotNull final String value) {
    this.value = value;
  }

  public ColorValue(final int systemColor) {
    this.value = systemColor;
  }

  /**
   * Delegates to the wrapped value, so instances wrapping equal values hash alike, consistent with
   * equals.
   */
  @Override
  public int hashCode() {
    return this.value.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final ColorValue colorValue = (ColorValue)obj;
    return Objects.equals(this.value, colorValue.value);
  }
}
