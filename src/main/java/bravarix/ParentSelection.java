/*
 * A fixed set of five named ParentSelection values, each passing its name to ImageBase; the
 * private constructor allows no other instances, so values can be compared by identity.
 */
package bravarix;

public class ParentSelection extends ImageBase {
   public static final ParentSelection PRIMARY_PARENT_ONLY = new ParentSelection("primaryParentOnly");
   public static final ParentSelection UNCHANGED_PARENT_ONLY = new ParentSelection("unchangedParentOnly");
   public static final ParentSelection UNCHANGED_AND_PRIMARY_PARENT = new ParentSelection("unchangedAndPrimaryParent");
   public static final ParentSelection UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION = new ParentSelection("unchangedAndPrimaryParentException");
   public static final ParentSelection ALL_PARENTS = new ParentSelection("allParents");

   private ParentSelection(String name) {
      super(name);
   }
}
