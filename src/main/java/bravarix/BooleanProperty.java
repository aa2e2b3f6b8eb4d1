/*
 * A named property whose current value is stored as text. isSelected parses that text, setValue
 * writes "true" or "false", and the default text comes from defaultValue, which getValue returns.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BooleanProperty extends Property {
  private final boolean defaultValue;

  BooleanProperty(@NotNull String name, @NotNull String description, boolean defaultValue, boolean needsRestart, @Nullable String stored, boolean readOnly) {
    super(name, description, needsRestart, stored, readOnly);
    this.defaultValue = defaultValue;
  }

  public boolean getValue() {
    return defaultValue;
  }

  public boolean isSelected() {
    // Any text other than a case-insensitive "true" yields false.
    return Boolean.parseBoolean(getCurrentText());
  }

  public void setValue(boolean value) {
    setCurrentText(String.valueOf(value));
  }

  @Override
  @NotNull
  protected String getDefaultText() {
    return String.valueOf(defaultValue);
  }
}
