/*
 * Holds one commit of a commit graph, filled in stages: setCommitData stores generation, time and
 * the missing flag, then setIndex and setParents add the index and parent edges in either order.
 * Each stage sets a flag bit that later assertions check, so commit data must come first and
 * setIndex may run only once. forEachParent and getParentCount need all three stages, while the
 * static helpers read parents in any state. Parents are stored as one node, an array or null.
 */
package bravarix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNode2 {
   /**
    * Returns a new one-element array for a single parent, but the stored array itself when there
    * are several, so writing into the result changes this node's parents; any other stored value
    * throws.
    */
   public static CommitNode2[] parentsOf(@NotNull CommitNode2 node) {
      Object parents = node.parents;
      if (parents instanceof CommitNode2) {
         return new CommitNode2[] { (CommitNode2) parents };
      }

      if (parents instanceof CommitNode2[]) {
         return (CommitNode2[]) parents;
      }

      if (parents == null) {
         return EMPTY;
      }

      throw new ObjectMissingException();
   }

   /**
    * out must have room for every parent, or the single-parent store or System.arraycopy throws;
    * the return value is the number written, e.g. 2 when two parents are stored.
    */
   public static int copyParentsInto(@NotNull CommitNode2 node, @NotNull CommitNode2[] out) {
      Object parents = node.parents;
      if (parents instanceof CommitNode2) {
         out[0] = (CommitNode2) parents;
         return 1;
      }

      if (parents instanceof CommitNode2[]) {
         CommitNode2[] parentArray = (CommitNode2[]) parents;
         System.arraycopy(parentArray, 0, out, 0, parentArray.length);
         return parentArray.length;
      }

      if (parents == null) {
         return 0;
      }

      throw new ObjectMissingException();
   }

   static CommitNode2 create(CommitRef2 commit) {
      return new CommitNode2(commit);
   }

   /**
    * Compares every field; parents match only when both use the same representation, and because
    * equals is identity, a single parent or the array elements must be the same node objects, not
    * just the same commit.
    */
   static boolean sameStateAs(CommitNode2 x, CommitNode2 y) {
      if (!Objects.equals(x.commit, y.commit)
            || x.index != y.index
            || x.generation != y.generation
            || x.commitTime != y.commitTime
            || x.flags != y.flags) {
         return false;
      }

      if (x.parents instanceof CommitNode2) {
         return y.parents instanceof CommitNode2 && x.parents == y.parents;
      }

      if (x.parents instanceof CommitNode2[]) {
         return y.parents instanceof CommitNode2[] && Arrays.equals((CommitNode2[]) x.parents, (CommitNode2[]) y.parents);
      }

      if (x.parents == null) {
         return y.parents == null;
      }

      throw new ObjectMissingException();
   }

   /**
    * Clears the flags first so the stage assertions pass again, then replays all three stages as a
    * missing commit: generation 0, time 0, index -1 and an empty parent array.
    */
   @NotNull
   static CommitNode2 reset(@NotNull CommitNode2 node) {
      node.flags = 0;
      node.setCommitData(0, 0L, true);
      node.setIndex(-1);
      node.setParents(null, null, null);
      return node;
   }

   private static final CommitNode2[] EMPTY = new CommitNode2[0];
   private final CommitRef2 commit;

   /**
    * Bits of flags: MISSING marks a commit without data, the other three record which stages have
    * run; the value 14 used below is METADATA, INDEX and EDGES together.
    */
   private static final byte FLAG_MISSING = 1;
   private static final byte FLAG_METADATA = 2;
   private static final byte FLAG_INDEX = 4;
   private static final byte FLAG_EDGES = 8;

   /**
    * MIN_VALUE marks a field not yet set; setIndex later stores -1 for a missing commit or a value
    * of at least 0.
    */
   private int index = Integer.MIN_VALUE;
   private int generation = Integer.MIN_VALUE;
   private long commitTime = Long.MIN_VALUE;
   // either a single CommitNode2, a CommitNode2[] or null
   private Object parents;

   private byte flags;

   private CommitNode2(CommitRef2 commit) {
      this.commit = commit;
   }

   @Override
   public String toString() {
      return this.commit.toString() + ";index=" + this.index + ";gen=" + this.generation;
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }

   @Override
   public boolean equals(Object o) {
      return super.equals(o);
   }

   @NotNull
   public GitOid getId() {
      return this.commit;
   }

   public int getIndex() {
      return this.index;
   }

   public int getGeneration() {
      return this.generation;
   }

   public boolean hasMissingIndex() {
      return this.hasFlag((byte) 1);
   }

   int getIndexUnchecked() {
      return this.index;
   }

   long getCommitTime() {
      return this.commitTime;
   }

   @NotNull
   CommitRef2 getCommit() {
      return this.commit;
   }

   /**
    * Must run before the index and edge stages. A present commit needs generation of at least 1, a
    * missing one may use 0, and only a missing one may have a negative time.
    */
   void setCommitData(int generation, long commitTime, boolean missing) {
      Assertions.isTrue(!this.hasFlag((byte) 2));
      Assertions.isTrue(!this.hasFlag((byte) 4));
      Assertions.isTrue(!this.hasFlag((byte) 8));
      Assertions.isTrue(generation >= 1 || generation == 0 && missing);
      Assertions.isTrue(commitTime >= 0L || missing, "commitTime >= 0 || missing");
      this.generation = generation;
      this.commitTime = commitTime;
      this.addFlag(missing ? FLAG_MISSING : 0);
      this.addFlag(FLAG_METADATA);
   }

   /**
    * Needs commit data and runs once; a missing commit must get -1 and every other node a
    * non-negative index, so -1 identifies missing commits.
    */
   void setIndex(int index) {
      Assertions.isTrue(this.hasFlag((byte) 2));
      Assertions.isTrue(!this.hasFlag((byte) 4));
      Assertions.isTrue(index >= 0 || (index == -1 && this.hasFlag((byte) 1)));
      Assertions.isTrue(!this.hasFlag((byte) 1) || index == -1);
      this.index = index;
      this.addFlag(FLAG_INDEX);
   }

   /**
    * Each parent slot may be set only when the earlier one is. Every parent must be a distinct
    * node with a distinct commit id and a generation at least one below this node's; a node with
    * index -1 may have no parents. No parents stores EMPTY, not null.
    */
   void setParents(@Nullable CommitNode2 first, @Nullable CommitNode2 second, @Nullable CommitNode2[] rest) {
      Assertions.isTrue(this.hasFlag((byte) 2));
      Assertions.isTrue(rest == null || second != null);
      Assertions.isTrue(second == null || first != null);
      Assertions.isTrue(this.index == Integer.MIN_VALUE || this.index >= 0 || first == null);
      if (rest != null) {
         Assertions.notNull(first);
         Assertions.notNull(second);
         Set parentSet = new HashSet<>();
         Set commitSet = new HashSet<>();
         Assertions.isTrue(parentSet.add(first));
         Assertions.isTrue(commitSet.add(first.getId()));
         Assertions.isTrue(parentSet.add(second));
         Assertions.isTrue(commitSet.add(second.getId()));
         Assertions.isTrue(this.generation >= first.generation + 1);
         Assertions.isTrue(this.generation >= second.generation + 1);

         for (CommitNode2 parent : rest) {
            Assertions.isTrue(parentSet.add(parent));
            Assertions.isTrue(commitSet.add(parent.getId()));
            Assertions.isTrue(this.generation >= parent.generation + 1);
         }

         this.parents = Stream.concat(Arrays.stream(new CommitNode2[] { first, second }), Arrays.stream(rest))
               .toArray(CommitNode2[]::new);
      } else if (second != null) {
         Assertions.notNull(first);
         Assertions.isTrue(!Objects.equals(first, second));
         Assertions.isTrue(!Objects.equals(first.getId(), second.getId()));
         Assertions.isTrue(this.generation >= first.generation + 1);
         Assertions.isTrue(this.generation >= second.generation + 1);
         this.parents = new CommitNode2[] { first, second };
      } else if (first != null) {
         Assertions.isTrue(this.generation >= first.generation + 1);
         this.parents = first;
      } else {
         this.parents = EMPTY;
      }

      this.addFlag(FLAG_EDGES);
   }

   /**
    * Passes each parent with its position and the total count; for an array a false return stops
    * the loop, while a single parent gets one call whose result is ignored, and null gets none.
    */
   @SneakyThrows
   void forEachParent(NodeConsumer consumer) throws DetectionException {
      Assertions.isTrue(this.hasFlag((byte) 14));
      if (this.parents instanceof CommitNode2) {
         consumer.consume((CommitNode2) this.parents, 0, 1);
      } else if (this.parents instanceof CommitNode2[]) {
         CommitNode2[] parentArray = (CommitNode2[]) this.parents;

         for (int i = 0; i < parentArray.length; i++) {
            if (!consumer.consume(parentArray[i], i, parentArray.length)) {
               break;
            }
         }
      } else if (this.parents != null) {
         throw new ObjectMissingException();
      }
   }

   int getParentCount() {
      Assertions.isTrue(this.hasFlag((byte) 14));
      if (this.parents instanceof CommitNode2) {
         return 1;
      }

      if (this.parents instanceof CommitNode2[]) {
         return ((CommitNode2[]) this.parents).length;
      }

      if (this.parents == null) {
         return 0;
      }

      throw new ObjectMissingException();
   }

   boolean isFullyParsed() {
      return this.hasFlag((byte) 14);
   }

   private boolean hasFlag(byte flag) {
      return (this.flags & flag) == flag;
   }

   private void addFlag(byte flag) {
      this.flags = (byte) (this.flags | flag);
   }
}
