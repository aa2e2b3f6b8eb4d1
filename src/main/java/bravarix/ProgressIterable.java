/*
 * Wraps a collection's iterator so that each call to next reports progress to the handle before
 * the element is handed out.
 */
package bravarix;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates a collection and reports each step as progress.
 */
final class ProgressIterable<T> implements Iterable<T> {
  private final Collection<T> items;
  private final ProgressHandle monitor;

  ProgressIterable(@NotNull Collection<T> items, @NotNull ProgressHandle monitor) {
    this.items = items;
    this.monitor = monitor;
  }

  @Override
  @NotNull
  public Iterator<T> iterator() {
    final Iterator<T> iterator = items.iterator();
    // The size is taken once, when iteration starts.
    final int size = items.size();
    return new Iterator<>() {
      private int done;

      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public T next() {
        // The count covers only the elements already handed out: 3 items report 0/3, 1/3 and 2/3,
        // and 3/3 is never reported.
        monitor.setProgress(done++, size);
        return iterator.next();
      }
    };
  }
}
