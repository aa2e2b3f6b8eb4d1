package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The line index of each {@link DiffNode} on the left and on the right side.
 */
public class DiffNodeIndexes {
   private final Map<DiffNode, Integer> leftIndexes = new HashMap<>();
   private final Map<DiffNode, Integer> rightIndexes = new HashMap<>();

   public void put(DiffNode node, int leftIndex, int rightIndex) {
      leftIndexes.put(node, leftIndex);
      rightIndexes.put(node, rightIndex);
   }

   @Nullable
   public Integer getLeftIndex(DiffNode node) {
      return leftIndexes.get(node);
   }

   @Nullable
   public Integer getRightIndex(DiffNode node) {
      return rightIndexes.get(node);
   }
}
