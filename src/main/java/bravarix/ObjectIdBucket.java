/*
 * Holds colliding id-value pairs in parallel arrays kept sorted by key, so lookups and inserts use
 * binary search and shifts. put reports whether a new key was added, and ObjectIdMap uses that to
 * adjust its count.
 */
package bravarix;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectIdBucket {
    private final int capacity;
    private CommitRef2[] keys;
    private Object[] values;
    int size;

    public ObjectIdBucket(int capacity) {
        this.capacity = capacity;
        keys = new CommitRef2[capacity];
        values = new Object[capacity];
    }

    @Nullable
    public Object get(CommitRef2 id) {
        if (size == 0) {
            return null;
        } else if (size == 1 && keys[0].equals(id)) {
            return values[0];
        }

        int pos = Arrays.binarySearch(keys, 0, size, id);
        return pos >= 0 ? values[pos] : null;
    }

    public boolean put(@NotNull CommitRef2 id, @Nullable Object value) {
        int pos = Arrays.binarySearch(keys, 0, size, id);
        if (pos >= 0) {
            // Removal shifts the tail left by one and nulls the freed last slot. For example, size
            // 3 and pos 0 moves two entries.
            if (value == null) {
                System.arraycopy(keys, pos + 1, keys, pos, size - pos - 1);
                System.arraycopy(values, pos + 1, values, pos, size - pos - 1);
                size--;
                keys[size] = null;
                values[size] = null;
            } else {
                keys[pos] = id;
                values[pos] = value;
            }
        } else if (value == null) {
            return false;
        } else {
            ensureCapacity(size + 1);
            // A miss yields -(insertion point) - 1, so a result of -2 means insertion point 1, and
            // the entries from there shift right.
            pos = -(pos + 1);
            System.arraycopy(keys, pos, keys, pos + 1, size - pos);
            System.arraycopy(values, pos, values, pos + 1, size - pos);
            keys[pos] = id;
            values[pos] = value;
            size++;

            return true;
        }

        return false;
    }

    /**
     * Doubles both arrays when they are full; capacity only sets their starting length.
     */
    private void ensureCapacity(int needed) {
        if (values.length >= needed) {
            return;
        }

        keys = Arrays.copyOf(keys, keys.length * 2);
        values = Arrays.copyOf(values, values.length * 2);
    }
}
