/*
 * Wraps a DiffNode in DiffNodeAdapter and rejects a null node with IllegalArgumentException; the
 * check runs after super(node), as Java requires.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class DefaultDiffNode extends DiffNodeAdapter {
   public DefaultDiffNode(@NotNull DiffNode node) {
      super(node);
      if (node == null) {
         rejectNull(0);
      }
   }

   private static void rejectNull(int index) {
      RuntimeException exception;
      switch(index) {
      default:
         exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }

      throw exception;
   }
}
