package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DiffNode} that hands every call on to the node it wraps.
 */
public class DiffNodeAdapter implements DiffNode {
   @NotNull
   protected final DiffNode node;

   public DiffNodeAdapter(@NotNull DiffNode node) {
      this.node = node;
   }

   @Override
   public DiffNode getCounterpart() {
      return node.getCounterpart();
   }

   @Override
   public Object getChange() {
      return node.getChange();
   }
}
