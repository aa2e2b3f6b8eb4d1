/*
 * Keeps walk nodes by commit id in a HashMap sized from the given capacity; get returns null for
 * an absent id.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The walk's nodes by commit; putting null takes a commit out.
 */
final class NodeTable {
    private final Map<GitOid, Object> nodes;

    NodeTable(int capacity) {
        nodes = new HashMap<>(capacity);
    }

    @Nullable
    public Object get(@NotNull GitOid id) {
        return nodes.get(id);
    }

    public void put(@NotNull GitOid id, @Nullable Object node) {
        // Removing on null keeps null values out of the map, so a null from get always means the
        // id is absent.
        if (node == null) {
            nodes.remove(id);
        } else {
            nodes.put(id, node);
        }
    }
}
