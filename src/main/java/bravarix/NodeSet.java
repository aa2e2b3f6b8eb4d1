package bravarix;

import java.util.LinkedHashSet;

/**
 * A set that iterates in insertion order, so walks over it visit nodes in a stable order.
 */
public class NodeSet<T> extends LinkedHashSet<T> {
}
