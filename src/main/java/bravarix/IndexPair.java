/*
 * Immutable pair with value equality, used to return two results from one call, as HunkLocator
 * does.
 */
package bravarix;

import java.util.Objects;

/**
 * Two values handed on together.
 */
public final class IndexPair<A, B> {
    public final A first;
    public final B second;

    public IndexPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test ignores the type arguments, so any two pairs with equal members are
        // equal. A null argument gives false.
        if (!(o instanceof IndexPair)) {
            return false;
        }
        final IndexPair<?, ?> other = (IndexPair<?, ?>) o;
        // Objects.equals lets either member be null.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
