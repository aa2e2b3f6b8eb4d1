/*
 * Pairs the NodeCache and LogCache of one path as the unit that the registry keeps or drops.
 */
package bravarix;

class NodeCacheEntry {
    final NodeCache cache;
    private final LogCache source;

    public NodeCacheEntry(NodeCache cache, LogCache source) {
        this.cache = cache;
        this.source = source;
    }
}
