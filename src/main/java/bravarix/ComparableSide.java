/*
 * Abstracts one column of a compared view so that BlockManager can map an item to start and end
 * lines. BlockManager builds no blocks unless every column reports isReady.
 */
package bravarix;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

public interface ComparableSide {

   boolean isReady();

   Object convert(Object raw);

   Integer getStartOf(Object converted);

   Integer getEndOf(Object converted);

   int getAdjustedStart(int lineIndex, boolean pastClosedFolds);

   int getAdjustedEnd(int end, boolean endIndex);

   Rectangle getBounds();

   boolean isEnabled();

   int getTotal();

   int getCount();

   void setCaret(int offset);

   Object getItem(int lineIndex);

   int getLineCount();

   @Nullable
   Integer getLineIndex(int position);

}
