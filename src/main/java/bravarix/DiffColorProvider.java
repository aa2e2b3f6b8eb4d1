/*
 * Supplies background colors and positions for each node in the left and right panes of a diff
 * view. Positions are looked up in DiffNodeIndexes and fall back to 0 when a node has no index.
 * Colors come from DiffColorScheme: unchanged nodes get null, other changes pick a color by change
 * kind, and sideSwapped exchanges the left and right backgrounds. The Object overloads cast to
 * DiffNode and delegate, so other element types fail with ClassCastException.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffColorProvider implements NodeColorProvider
{
   private final boolean sideSwapped;
   private final DiffNodeIndexes indexes;
   private final DiffColorScheme colors;

   public DiffColorProvider(boolean sideSwapped, @NotNull DiffNodeIndexes indexes, @NotNull DiffColorScheme colors)
   {
      if(indexes == null)
         rejectNull(0);

      if(colors == null)
         rejectNull(1);

      this.sideSwapped = sideSwapped;
      this.indexes = indexes;
      this.colors = colors;
   }

   public int leftPosition(DiffNode element)
   {
      // A missing index yields 0, the same value as a node at the first position.
      Integer pos = indexes.getLeftIndex(element);
      return pos == null ? 0 : pos.intValue();
   }

   public int rightPosition(DiffNode element)
   {
      Integer pos = indexes.getRightIndex(element);
      return pos == null ? 0 : pos.intValue();
   }

   @Nullable
   public Color leftColor(@NotNull DiffNode element)
   {
      if(element == null)
         rejectNull(2);

      DiffChange change = (DiffChange)element.getChange();
      // An unchanged change returns null, so the node gets no color; otherwise false is passed on
      // as the side flag.
      return change.isUnchanged() ? null : this.getChangeColor(change, false);
   }

   @Nullable
   public Color rightColor(@NotNull DiffNode element)
   {
      if(element == null)
         rejectNull(3);

      DiffChange change = (DiffChange)element.getChange();
      return change.isUnchanged() ? null : this.getChangeColor(change, true);
   }

   @NotNull
   private Color getChangeColor(DiffChange change, boolean isRightSide)
   {
      if(change.isIgnored())
      {
         Color color = colors.ignoredColor(isRightSide);
         if(color == null)
            rejectNull(4);

         return color;
      }
      else if(change.isLeftChange())
      {
         Color color = sideSwapped ? this.colors.rightBackground(isRightSide) : this.colors.leftBackground(isRightSide);
         if(color == null)
            rejectNull(5);

         return color;
      }
      else if(change.isRightChange())
      {
         Color color = sideSwapped ? this.colors.leftBackground(isRightSide) : this.colors.rightBackground(isRightSide);
         if(color == null)
            rejectNull(6);

         return color;
      }
      else
         throw new ActionException();
   }

   @Override
   @Nullable
   public Color rightColor(@NotNull Object paramElement)
   { return rightColor((DiffNode)paramElement); }

   @Override
   @Nullable
   public Color leftColor(@NotNull Object paramElement)
   { return leftColor((DiffNode)paramElement); }

   @Override
   public int rightPosition(Object paramElement)
   { return rightPosition((DiffNode)paramElement); }

   @Override
   public int leftPosition(Object paramElement)
   { return leftPosition((DiffNode)paramElement); }

   /**
    * Codes map to messages by 0-based parameter position: 0 is indexes (position 1), 1 is colors
    * (position 2), and 2 and 3 are the element (position 0). Codes 4 to 6 report a scheme method
    * that returned null, as IllegalStateException.
    */
   private static void rejectNull(int index)
   {
      RuntimeException exception;
      switch(index)
      {
      case 1:
         exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
         break;
      case 2:
      case 3:
         exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
         break;
      case 4:
      case 5:
      case 6:
         exception = new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
         break;
      default:
         exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      }

      throw exception;
   }
}
