/*
 * Collects the input into a GraphCollector, then walks it with a GraphWalker; both share one
 * NodeAdapter over the result set, and a copy of the collector's result is returned.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListProcessor {
  public static List process(List input, NodeFilter filter, NodeVisitor sink, Set result) {
    final NodeAdapter nodeAdapter = new NodeAdapter(result);
    GraphWalker walker = new GraphWalker(nodeAdapter, sink, filter);
    final GraphCollector collector = new GraphCollector(nodeAdapter);
    collector.collect(new ArrayList(input));
    walker.walk(collector);
    return new ArrayList(collector.getResult());
  }
}
