/*
 * Immutable margins for four sides. The two-argument form uses the horizontal value for left and
 * right and the vertical value for top and bottom.
 */
package bravarix;

public final class Insets {
   public static final Insets ZERO = new Insets(0, 0, 0, 0);
   public final int left;
   public final int top;
   public final int right;
   public final int bottom;

   public Insets(int horizontal, int vertical) {
      this(horizontal, vertical, horizontal, vertical);
   }

   public Insets(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }
}
