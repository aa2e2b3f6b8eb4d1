/*
 * Iterates over an Iterable of DiffNodes and yields each node with its counterpart as a
 * two-element array. The base iterator is taken once, at construction. next returns the same array
 * as nextPair, and remove is unsupported.
 */
package bravarix;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class PairIterator implements Iterator
{
   private final Iterator iterator;

   public PairIterator(@NotNull Iterable base)
   {
      if(base == null)
         rejectNull(0);

      iterator = base.iterator();
   }

   @Override
   public boolean hasNext()
   {
      return iterator.hasNext();
   }

   public DiffNode[] nextPair()
   {
      // An element that is not a DiffNode throws ClassCastException here.
      DiffNode first = (DiffNode)iterator.next();
      return new DiffNode[] { first, first.getCounterpart() };
   }

   @Override
   public void remove()
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public Object next()
   { return nextPair(); }

   private static void rejectNull(int index)
   {
      RuntimeException exception;
      switch(index)
      {
      default:
         exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      }

      throw exception;
   }
}
