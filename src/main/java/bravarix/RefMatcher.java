/*
 * Decides whether a node satisfies a name predicate during branch search.
 */
package bravarix;

import java.util.function.Predicate;

public interface RefMatcher {
    boolean matches(LinkSource node, Predicate predicate);
}
