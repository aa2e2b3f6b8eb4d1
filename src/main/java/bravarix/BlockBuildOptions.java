/*
 * Holds two boolean build flags; toString prints them as "first,second", for example "true,false".
 */
package bravarix;

public final class BlockBuildOptions {

   private final boolean first;
   private final boolean second;

   public BlockBuildOptions(boolean first, boolean second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public String toString() {
      return first + "," + second;
   }
}
