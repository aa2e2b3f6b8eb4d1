/*
 * Completion entry for one path: the superclass receives the text to insert, while the field text
 * holds only the name that render draws, in brackets for directories and with the "info" style
 * when dimmed.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Describes an item that represents a path in the completion popup.
 */
final class PathItem extends TextItem {
  final boolean directory;
  final boolean dimmed;
  final String text;

  PathItem(final boolean directory, final boolean dimmedTile, final String text, final String name) {
    super(text);
    this.directory = directory;
    this.dimmed = dimmedTile;
    this.text = name;
  }

  @Override
  public void render(final int availableWidth, @NotNull final CellRenderer2 renderer) {
    if (dimmed) {
      renderer.setStyle(new ColorValue("info"));
    }
    final String escaped = text.replace("\r", "\\r");
    renderer.append(directory ? "[" + escaped + ']' : escaped);
  }
}
