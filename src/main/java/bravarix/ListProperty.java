/*
 * A Property that holds a fixed default and a list of choices. Its current value is read and
 * written as text through the Property base, and the default is reported back through
 * getDefaultText.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property whose value is one of its options (a drop-down), or any text with suggestions.
 */
final class ListProperty extends Property {
  private final String defaultValue;
  private final List<String> choices;
  private final boolean combo;

  ListProperty(@NotNull String name, @NotNull String description, @NotNull String defaultValue, @NotNull List<String> choices, boolean combo,
               boolean needsRestart, @Nullable String stored, boolean readOnly) {
    super(name, description, needsRestart, stored, readOnly);
    this.defaultValue = defaultValue;
    this.choices = choices;
    this.combo = combo;
  }

  /**
   * Returns the default, not the current value; getCurrentValue gives the text as currently set.
   */
  @NotNull
  public String getValue() {
    return defaultValue;
  }

  @NotNull
  public String getCurrentValue() {
    return getCurrentText();
  }

  @NotNull
  public List<String> getChoices() {
    return choices;
  }

  public boolean isCombo() {
    return combo;
  }

  public void setValue(@NotNull String value) {
    setCurrentText(value);
  }

  @Override
  @NotNull
  protected String getDefaultText() {
    return defaultValue;
  }
}
