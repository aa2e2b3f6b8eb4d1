/*
 * Singleton comparator for CommitRef values: it orders them by whether each is a branch, then by
 * short name.
 */
package bravarix;

import java.util.Comparator;

public class CommitRefComparator implements Comparator {
   public static final Comparator INSTANCE = new CommitRefComparator();

   private CommitRefComparator() {
   }

   public int compareRefs(CommitRef ref1, CommitRef ref2) {
      int diff = CompareUtil.compare(ref1.isBranch(), ref2.isBranch());
      return diff != 0 ? diff : CompareUtil.compare(ref1.getShortName(), ref2.getShortName());
   }

   @Override
   public int compare(Object o1, Object o2) {
      // Casts both arguments, so any element that is not a CommitRef throws ClassCastException.
      return this.compareRefs((CommitRef)o1, (CommitRef)o2);
   }
}
