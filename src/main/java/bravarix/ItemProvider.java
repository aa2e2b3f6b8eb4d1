package bravarix;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * The items of a table and what its actions do with one of them.
 */
interface ItemProvider<T> {
  List<T> getSource();

  void pickProperty(ItemSelection selection, @Nullable T item, Consumer<T> whenPicked);

  void runPropertyAction(T item, ItemSelection selection, Runnable whenChanged);
}
