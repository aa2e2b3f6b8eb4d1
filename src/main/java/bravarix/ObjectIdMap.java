/*
 * A fixed-size hash table from object ids to values, indexed by the high bits of the id's first
 * four bytes. Each slot holds either one key and value directly or, after a collision, an
 * ObjectIdBucket with the slot's key cleared. Putting null for a stored key removes it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectIdMap {
    private final int bucketSize;
    private final int shift;
    private final int mask;
    private final Object[] values;
    private final CommitRef2[] keys;
    private int size;

    public ObjectIdMap(int bits) {
        this(bits, 16);
    }

    ObjectIdMap(int bits, int bucketSize) {
        // bits sets the table size. For example, bits 16 gives 65536 slots, shift 16 and mask
        // 0xFFFF, so the slot is the top 16 bits of hashOf.
        Assertions.assertTrue(bits >= 1 && bits <= 30);
        this.shift = 32 - bits;
        this.mask = (1 << bits) - 1;
        this.bucketSize = bucketSize;
        this.keys = new CommitRef2[1 << bits];
        this.values = new Object[1 << bits];
    }

    @Nullable
    public Object get(@NotNull GitOid id) {
        CommitRef2 oid = (CommitRef2) id;
        int pos = (hashOf(oid) >>> shift) & mask;

        Object v = values[pos];
        if (v instanceof ObjectIdBucket) {
            return ((ObjectIdBucket) v).get(oid);
        }

        CommitRef2 k = keys[pos];
        return oid.equals(k) ? v : null;
    }

    public void put(@NotNull GitOid id, @Nullable Object value) {
        CommitRef2 oid = (CommitRef2) id;
        int pos = (hashOf(oid) >>> shift) & mask;

        Object v = values[pos];
        CommitRef2 k = keys[pos];
        if (v == null) {
            Assertions.assertTrue(k == null);
            values[pos] = value;
            keys[pos] = value == null ? null : oid;
        } else if (v instanceof ObjectIdBucket) {
            Assertions.assertTrue(k == null);
            ObjectIdBucket b = (ObjectIdBucket) v;
            if (b.put(oid, value)) {
                size += b.size - 1;
            }
        } else if (value == null) {
            if (oid.equals(k)) {
                values[pos] = value;
                keys[pos] = null;
            }
        } else if (oid.equals(k)) {
            values[pos] = value;
        } else {
            Assertions.assertTrue(k != null);
            ObjectIdBucket b = new ObjectIdBucket(bucketSize);
            b.put(k, v);
            b.put(oid, value);
            size += 1;
            values[pos] = b;
            keys[pos] = null;
        }
    }

    /**
     * Packs the id's first four bytes big-endian into an int, whose high bits then choose the
     * slot.
     */
    private static int hashOf(CommitRef2 id) {
        return (id.getByte(0) << 24)
                + (id.getByte(1) << 16)
                + (id.getByte(2) << 8)
                + id.getByte(3);
    }
}
