/*
 * Holds a text property's fixed default and optional validator, and keeps the edited text in the
 * Property base through setCurrentText and getCurrentText.
 */
package bravarix;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property with a free text value; the validator gives the error for a text, or null.
 */
final class StringProperty extends Property {
  private final String defaultValue;
  @Nullable private final Function<String, String> validator;

  StringProperty(@NotNull String name, @NotNull String description, @NotNull String defaultValue, @Nullable Function<String, String> validator,
                 boolean needsRestart, @Nullable String stored, boolean readOnly) {
    super(name, description, needsRestart, stored, readOnly);
    this.defaultValue = defaultValue;
    this.validator = validator;
  }

  @NotNull
  public String getValue() {
    return defaultValue;
  }

  @NotNull
  public String getInitialValue() {
    // This is the current text held by the base class, not the default; getDefaultText supplies
    // the default to the base.
    return getCurrentText();
  }

  public void setValue(@NotNull String value) {
    setCurrentText(value);
  }

  @Nullable
  public Function<String, String> getValidator() {
    return validator;
  }

  public boolean isEditable() {
    // Editable exactly when the base property is not read-only.
    return !isReadOnly();
  }

  @Override
  @NotNull
  protected String getDefaultText() {
    return defaultValue;
  }
}
