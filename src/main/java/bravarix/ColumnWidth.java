/*
 * Immutable pair of a column ID with its width at normal and at double density; toString prints,
 * for example, "name: 80/160".
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class ColumnWidth {

  private final String name;
  private final int width;
  private final int width2x;

  public ColumnWidth(@NotNull final String name, final int width, final int width2x) {
    this.name = name;
    this.width = width;
    this.width2x = width2x;
  }

  @Override
  public String toString() {
    return this.name + ": " + this.width + "/" + this.width2x;
  }

  public String getName() {
    return this.name;
  }

  public int getWidth() {
    return this.width;
  }

  public int getWidth2x() {
    return this.width2x;
  }
}
