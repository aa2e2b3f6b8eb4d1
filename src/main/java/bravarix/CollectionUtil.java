/*
 * Static helpers that build new lists or sets from collections, compare collections, or change a
 * collection in place. sorted, reversed, concat and toList copy into a fresh ArrayList, so their
 * input is left unchanged. union keeps first-seen order through a LinkedHashSet. removeAll, setAll
 * and map instead change the collection they are given.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * A sorted copy of the collection.
     */
    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<? extends T> collection, @NotNull Comparator<? super T> comparator) {
        final List<T> result = new ArrayList<>(collection);
        result.sort(comparator);
        return result;
    }

    /**
     * A copy of the collection in the natural order of its elements.
     */
    @NotNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> sorted(@NotNull Collection<? extends T> collection) {
        // Uses a raw list so that Collections.sort can apply natural order; elements that are not
        // mutually Comparable make it throw ClassCastException.
        final List result = new ArrayList<>(collection);
        Collections.sort(result);
        return result;
    }

    @NotNull
    public static <T> List<T> toList(@NotNull Collection<? extends T> collection) {
        return new ArrayList<>(collection);
    }

    @NotNull
    public static <T> List<T> reversed(@NotNull List<? extends T> list) {
        final List<T> result = new ArrayList<>(list);
        Collections.reverse(result);
        return result;
    }

    @SafeVarargs
    @NotNull
    public static <T> List<T> concat(@NotNull Collection<? extends T>... collections) {
        final List<T> result = new ArrayList<>();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> union(@NotNull Collection<? extends T>... collections) {
        // For example, union([a, b], [b, c]) gives {a, b, c}: the duplicate b is dropped and the
        // first occurrence keeps its place.
        final Set<T> result = new LinkedHashSet<>();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    public static boolean intersects(@NotNull Collection<?> a, @NotNull Collection<?> b) {
        // True when at least one element appears in both collections.
        return !Collections.disjoint(a, b);
    }

    /**
     * Removes every occurrence of the element.
     */
    public static <T> void removeAll(@NotNull Collection<T> collection, @Nullable T element) {
        // Objects.equals lets a null element remove every null in the collection.
        collection.removeIf(e -> Objects.equals(e, element));
    }

    /**
     * Replaces the contents of the target with the given elements.
     */
    public static <T> void setAll(@NotNull Collection<T> target, @NotNull Collection<? extends T> elements) {
        // Clearing comes first, so passing the target itself as elements leaves it empty.
        target.clear();
        target.addAll(elements);
    }

    @Nullable
    public static <T> T first(@NotNull Iterable<T> iterable) {
        final Iterator<T> it = iterable.iterator();
        // Returns null for an empty iterable, so a null first element cannot be told apart from no
        // element.
        return it.hasNext() ? it.next() : null;
    }

    public static int indexOf(@NotNull Object[] array, @Nullable Object element) {
        // The first match wins when elements repeat; -1 means that no element equals the one
        // given.
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], element)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the mapped elements to the target and returns the target.
     */
    @NotNull
    public static <T, R, C extends Collection<? super R>> C map(@NotNull Collection<? extends T> collection, @NotNull Function<? super T, ? extends R> function, @NotNull C target) {
        // Adds in the source's iteration order; returning the target lets callers create and fill
        // a collection in one expression.
        for (T element : collection) {
            target.add(function.apply(element));
        }
        return target;
    }
}
