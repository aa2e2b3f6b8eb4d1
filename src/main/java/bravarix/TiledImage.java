/*
 * Splits one image into an equal grid of tiles and hands out a TileCell for each grid position.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

public final class TiledImage {
   final Image image;
   final int rows;
   final int columns;

   public TiledImage(int rows, int columns, @NotNull Image image) {
      Assertions.require(rows > 0);
      Assertions.require(columns > 0);
      Rectangle bounds = image.getBounds();
      Assertions.require(bounds.height % rows == 0);
      Assertions.require(bounds.width % columns == 0);
      this.image = image;
      // rows and columns store the tile height and width, not the counts. For example, a 64x32
      // image split into 2 rows and 4 columns gives 16 and 16, and getTile(1,3) starts at 48,16.
      this.rows = bounds.height / rows;
      this.columns = bounds.width / columns;
   }

   public TileCell getTile(int row, int column) {
      int x = column * this.columns;
      int y = row * this.rows;
      return new ImageTile(this, x, y);
   }
}
