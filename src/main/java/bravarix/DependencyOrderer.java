/*
 * Collects the commits of a graph walk through accept and turns them into ordered RenameGroup
 * results. Nodes accepted with anotherPass are kept and queued; all others are spliced out, their
 * waiters relinked to their targets and their reached interesting ids carried forward. A queued
 * node moves to ordered once its children list is empty, and getResult sorts those nodes by
 * dependency and commit time. With firstOnly, accept returns false as soon as one node is ordered.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

final class DependencyOrderer implements NodeResolver, VisitCallback<GraphNode> {
   @NotNull
   private final CommitMessageParser2 context;
   private final boolean firstOnly;
   /**
    * Kept nodes in visit order; only the front is tested, so a ready node waits behind an earlier
    * unready one.
    */
   private final List pending;
   private final Set interestingIds;
   private final List ordered;
   private int nextOrder;

   public DependencyOrderer(Set input, @NotNull CommitMessageParser2 context, boolean firstOnly) {
      this.context = context;
      this.firstOnly = firstOnly;
      this.pending = new ArrayList<>();
      this.interestingIds = new HashSet<>();
      this.ordered = new ArrayList<>();

      for (KeyedValue entry : (Set<KeyedValue>) input) {
         this.interestingIds.add(entry.getKey());
      }
   }

   /**
    * Order values come from one counter, so they are unique and rise with visit order. primary is
    * set only for two or more parents. Each given parent must be unvisited; it enters
    * node.children, in front if primary, and records node in its unresolved set.
    */
   @Override
   public boolean accept(@NotNull GraphNode node, RenameCandidate[] renames, @NotNull List parents, boolean anotherPass) {
      node.visited = true;
      node.order = this.nextOrder++;
      node.renames = renames;
      node.primary = parents.size() > 1 ? (GraphNode) parents.get(0) : null;
      GitOid nodeId = node.getNodeId();
      if (this.interestingIds.contains(nodeId)) {
         if (node.reachedIds == null) {
            node.reachedIds = new HashSet<>();
         }
         node.reachedIds.add(nodeId);
      }

      Assertions.isTrue(anotherPass || parents.size() <= 1);
      for (GraphNode other : (List<GraphNode>) parents) {
         Assertions.isTrue(!other.visited);
         reinsert(Collections.singletonList(other), node.children, node.primary == other);
         other.unresolved.add(node);
      }

      // A kept node turns each link waiting on it into an entry of the waiter's parents, in front
      // for the waiter's primary, which leaves node.unresolved empty.
      if (anotherPass) {
         this.pending.add(node);
         for (GraphNode other : new HashSet<>(node.unresolved)) {
            Assertions.isTrue(other.children.remove(node));
            Assertions.isTrue(node.unresolved.remove(other));
            reinsert(Collections.singletonList(node), other.parents, other.primary == node);
         }
      } else {
         // Splicing out: each target now waits on node's waiters, and each waiter links to node's
         // targets in place of node.
         for (GraphNode other : (List<GraphNode>) node.children) {
            Assertions.isTrue(other.unresolved.remove(node));
            other.unresolved.addAll(node.unresolved);
         }
         for (GraphNode other : (Iterable<GraphNode>) node.unresolved) {
            Assertions.isTrue(other.children.remove(node));
            if (other.primary == node) {
               other.primary = node.children.size() > 0 ? (GraphNode) node.children.get(0) : null;
            }
            reinsert(node.children, other.children, other.primary == node);
         }

         // Reached ids pass to the first target only; an existing set there is copied before
         // merging rather than changed in place, and node drops its own reference.
         GraphNode other = node.children.size() > 0 ? (GraphNode) node.children.get(0) : null;
         if (other != null && node.reachedIds != null) {
            if (other.reachedIds == null) {
               other.reachedIds = node.reachedIds;
            } else {
               other.reachedIds = new HashSet<>(other.reachedIds);
               other.reachedIds.addAll(node.reachedIds);
            }
         }
         node.reachedIds = null;
      }

      while (this.pending.size() > 0) {
         GraphNode other = (GraphNode) this.pending.get(0);
         if (other.children.isEmpty()) {
            this.pending.remove(0);
            this.ordered.add(other);
            if (this.firstOnly) {
               return false;
            }
         } else {
            break;
         }
      }

      return true;
   }

   @Override
   public GraphNode resolve(@NotNull GitOid oid) {
      return new GraphNode(oid);
   }

   /**
    * Positions count down in sorted order, e.g. three nodes get 0, -1 and -2. Without firstOnly
    * the walk must have drained pending.
    */
   public List getResult() {
      if (this.firstOnly) {
         return this.ordered.size() > 0
               ? Collections.singletonList(buildResult((GraphNode) this.ordered.get(0), 0, this.context))
               : Collections.emptyList();
      } else {
         Assertions.isTrue(this.pending.isEmpty());

         List list = new ArrayList<>();
         int i = 0;
         for (GraphNode node : (List<GraphNode>) topologicalSort(this.ordered)) {
            list.add(buildResult(node, i--, this.context));
         }
         return list;
      }
   }

   private static void reinsert(List items, List target, boolean atFront) {
      target.removeAll(items);
      if (atFront) {
         target.addAll(0, items);
      } else {
         target.addAll(items);
      }
   }

   /**
    * Kahn's algorithm over the parents links: each unresolved set is refilled with the nodes
    * listing it as a parent, and a node becomes ready once all of those are emitted, so a node
    * comes before its parents in the list.
    */
   private static List topologicalSort(Collection collection) {
      for (GraphNode node : (Collection<GraphNode>) collection) {
         Assertions.isTrue(node.unresolved.isEmpty());
      }

      for (GraphNode node : (Collection<GraphNode>) collection) {
         for (GraphNode other : (List<GraphNode>) node.parents) {
            other.unresolved.add(node);
         }
      }

      // newest commit first, ties broken by visit order
      TreeSet<GraphNode> ready = new TreeSet<>(
            (left, right) -> {
               int i = -Long.compare(CommitInfo.getCommitTime(left.getCommit()), CommitInfo.getCommitTime(right.getCommit()));
               if (i != 0) {
                  return i;
               }

               int compare = Long.compare(left.order, right.order);
               // Distinct nodes must never compare equal, because the TreeSet would drop one;
               // unique order values prevent that.
               Assertions.isTrue(left == right || compare != 0);
               return compare;
            }
      );
      for (GraphNode node : (Collection<GraphNode>) collection) {
         if (node.unresolved.isEmpty()) {
            ready.add(node);
         }
      }

      List sorted = new ArrayList<>();
      while (!ready.isEmpty()) {
         GraphNode node = (GraphNode) Assertions.notNull((GraphNode) ready.pollFirst());
         sorted.add(node);
         for (GraphNode other : (List<GraphNode>) node.parents) {
            other.unresolved.remove(node);
            if (other.unresolved.isEmpty()) {
               ready.add(other);
            }
         }
      }

      return sorted;
   }

   /**
    * Sorts the node's renames array in place by source path, case-sensitively, and copies
    * reachedIds into the labels; RenameGroup requires at least one rename.
    */
   @NotNull
   private static RenameGroup buildResult(GraphNode node, int i, @NotNull CommitMessageParser2 walkMode) {
      GitOid[] parentIds = new GitOid[node.parents.size()];
      for (int k = 0; k < node.parents.size(); k++) {
         parentIds[k] = ((GraphNode) node.parents.get(k)).getNodeId();
      }

      Set set = node.reachedIds != null ? new HashSet<>(node.reachedIds) : Collections.emptySet();
      RenameCandidate[] renames = node.renames;
      if (renames.length >= 2) {
         Arrays.sort(renames, (x, y) -> PathComparator.SENSITIVE.compare(x.getSource(), y.getSource()));
      }

      return new RenameGroup(node.getNodeId(), i, parentIds, renames, CommitInfoLoader.buildInfo(node.getCommit(), walkMode), set);
   }
}
