/*
 * Growable int buffer whose toArray returns a copy trimmed to the added count.
 */
package bravarix;

import java.util.Arrays;

/**
 * Collects ints into an array.
 */
final class IntListBuilder {

    private int[] values;

    private int size;

    IntListBuilder(int capacity) {
        // At least 1, so that doubling on a full buffer always grows it.
        this.values = new int[Math.max(capacity, 1)];
    }

    void add(int value) {
        if (size == values.length) {
            // Doubling keeps the total copying linear in the number of adds.
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
