/*
 * Walk state that DependencyOrderer rewrites: children and unresolved hold pending links, parents
 * the final edges, reachedIds carried interesting ids, order the visit order.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class GraphNode extends CommitNode3 {
   final List children;
   final NodeSet<GraphNode> unresolved;
   final List parents;
   @Nullable
   Set reachedIds;
   @Nullable
   GraphNode primary;
   protected RenameCandidate[] renames;
   boolean visited;
   int order;

   public GraphNode(GitOid nodeId) {
      super(nodeId);
      this.children = new ArrayList<>();
      this.unresolved = new NodeSet<>();
      this.parents = new ArrayList<>();
   }
}
