/*
 * Stores a variable-length list of nodes per key in an ObjectCache without allocating an object in
 * the common case. A key with no links has no value, a single link is stored as the CommitNode2
 * itself, and two or more use a ParentLinks array that starts with two slots and doubles when
 * full. GenerationWalker calls addParent(parent, child, edges), so each key is a parent and its
 * links are that parent's children. countParents and removeParent then tell the walker when all of
 * them have been processed.
 */
package bravarix;

import java.util.Arrays;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class ParentLinks {
    private CommitNode2[] parents = new CommitNode2[2];
    private int count;

    private ParentLinks() {
    }

    /**
     * The first link is stored directly, the second turns the value into a ParentLinks holding
     * both nodes, and later links are appended.
     */
    public static void addParent(CommitNode2 child, CommitNode2 parent, ObjectCache links) {
        Object value = links.get(child);
        if (value == null) {
            links.put(child, parent);
        } else {
            ParentLinks links2;
            if (value instanceof CommitNode2) {
                links2 = new ParentLinks();
                links2.append((CommitNode2)value);
                links2.append(parent);
                links.put(child, links2);
            } else {
                links2 = (ParentLinks)value;
                links2.append(parent);
            }
        }

    }

    /**
     * Returns true only when the sole remaining link is removed and the value is cleared;
     * shrinking a list returns false.
     */
    public static boolean removeParent(CommitNode2 child, CommitNode2 parent, ObjectCache links) {
        Object value = Assertions.assertNotNull(links.get(child));
        if (value instanceof CommitNode2) {
            Assertions.assertTrue((CommitNode2)value == parent);
            links.put(child, (Object)null);
            return true;
        } else {
            ParentLinks list = (ParentLinks)value;
            int idx;
            // Removing from a longer list shifts the tail left and clears the last slot, so the
            // remaining links keep their order.
            if (list.count > 2) {
                idx = CollectionUtil.indexOf(list.parents, parent);
                Assertions.assertTrue(idx >= 0);
                System.arraycopy(list.parents, idx + 1, list.parents, idx, list.parents.length - idx - 1);
                list.parents[list.parents.length - 1] = null;
                --list.count;
                return false;
            } else if (list.count == 2) {
                if (list.parents[0] == parent) {
                    links.put(child, list.parents[1]);
                } else {
                    if (list.parents[1] != parent) {
                        throw new ActionException();
                    }

                    links.put(child, list.parents[0]);
                }

                return false;
            } else {
                // A stored ParentLinks never holds fewer than two links, because lists are built
                // with two and collapse when one would remain.
                throw new ActionException();
            }
        }
    }

    public static void forEachParent(CommitNode2 child, ObjectCache links, Consumer consumer) {
        Object value = links.get(child);
        forEachLink(value, consumer);
    }

    public static void forEachLink(Object value, Consumer consumer) {
        if (value == null) {
            return;
        } else if (value instanceof CommitNode2) {
            consumer.accept((CommitNode2)value);
        } else {
            ParentLinks list = (ParentLinks)value;

            for(int i = 0; i < list.count; ++i) {
                consumer.accept(list.parents[i]);
            }

        }
    }

    public static int countParents(CommitNode2 node, ObjectCache links) {
        Object value = links.get(node);
        if (value == null) {
            return 0;
        } else {
            return value instanceof CommitNode2 ? 1 : ((ParentLinks)value).count;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for(int i = 0; i < this.count; ++i) {
            sb.append(this.parents[i]);
            if (i < this.count - 1) {
                sb.append(",");
            }
        }

        sb.append("]");
        return sb.toString();
    }

    private void append(@NotNull CommitNode2 parent) {
        // Doubling keeps appends amortised constant; for example, adding a third link grows the
        // array from 2 to 4 slots.
        if (this.count >= this.parents.length) {
            this.parents = Arrays.copyOf(this.parents, this.parents.length * 2);
        }

        this.parents[this.count] = parent;
        ++this.count;
    }
}
