/*
 * Base of the rows of the properties page. It keeps the stored text and derives the shown value
 * from it, storing null whenever the text equals the default, so that isModified and the save step
 * treat it as unset.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A low-level property as the properties page lists it: key, description, default and the text
 * the properties file holds for it (null when not set, so the default applies).
 */
abstract class Property {
  private final String name;
  private final String description;
  private final boolean needsRestart;
  private final boolean readOnly;
  /**
   * The only mutable field; null means the default applies.
   */
  @Nullable private String stored;

  protected Property(@NotNull String name, @NotNull String description, boolean needsRestart, @Nullable String stored, boolean readOnly) {
    this.name = name;
    this.description = description;
    this.needsRestart = needsRestart;
    this.stored = stored;
    this.readOnly = readOnly;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean needsRestart() {
    return needsRestart;
  }

  public boolean isModified() {
    return stored != null;
  }

  @Nullable
  public String getStoredText() {
    return stored;
  }

  @NotNull
  public String getText() {
    // Key "a.b", empty description and default "5" give "a.b\n\nDefault: 5"; the description block
    // is left out when empty.
    return name + "\n\n" + (description.isEmpty() ? "" : description + "\n\n") + "Default: " + getDefaultText();
  }

  @NotNull
  protected abstract String getDefaultText();

  @NotNull
  protected final String getCurrentText() {
    return stored != null ? stored : getDefaultText();
  }

  protected final void setCurrentText(@NotNull String text) {
    // Entering the default text clears the stored value: with default "100", setting "100" stores
    // null and the row is no longer modified.
    stored = text.equals(getDefaultText()) ? null : text;
  }

  @Override
  public String toString() {
    return name + "=" + getCurrentText();
  }
}
