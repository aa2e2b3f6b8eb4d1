package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListProcessor {
  public static List process(List input, NodeFilter filter, NodeVisitor sink, Set result) {
    final NodeAdapter nodeAdapter = new NodeAdapter(result);
    TreeWalker walker = new TreeWalker(nodeAdapter, sink, filter);
    final NodeCollector collector = new NodeCollector(nodeAdapter);
    collector.collect(new ArrayList(input));
    walker.walk(collector);
    return new ArrayList(collector.getResult());
  }
}
