/*
 * Draws one tile of a TiledImage by copying its region of the shared image, centred vertically in
 * the row.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class ImageTile implements TileCell {
   final int originX;
   final int originY;
   final TiledImage grid;

   ImageTile(TiledImage grid, int originX, int originY) {
      this.grid = grid;
      this.originX = originX;
      this.originY = originY;
   }

   @Override
   public void draw(int bottomX, int leftY, int rowHeight, @NotNull Event e) {
      // Centres the tile vertically, with any odd pixel going above it. For example, a row of 20
      // and a tile of 15 leave a gap of 5, so y is leftY + 5 - 2 = leftY + 3.
      int y = leftY + (rowHeight - this.grid.rows) - (rowHeight - this.grid.rows) / 2;
      e.gc.drawImage(this.grid.image, this.originX, this.originY, this.grid.columns, this.grid.rows, bottomX, y, this.grid.columns, this.grid.rows);
   }

   @Override
   public int getWidth() {
      return this.grid.columns;
   }

   @Override
   public int getHeight() {
      return this.grid.rows;
   }
}
