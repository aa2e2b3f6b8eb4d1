package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class NodeCollector implements NodeResolver, VisitCallback {
    private final List/*<ResolvedNode>*/ nodes = new ArrayList<>();

    @Override
    public GraphNode resolve(@NotNull GitOid label) {
        return new ResolvedNode(label);
    }

    public boolean addNode(@NotNull GraphNode node, RenameCandidate[] renames, @NotNull List/*<GraphNode>*/ parents, boolean selected) {
        ResolvedNode resolved = (ResolvedNode) node;
        resolved.selected = selected;
        resolved.renames = renames;
        resolved.parents = parents;
        for (Iterator iterator = parents.iterator(); iterator.hasNext(); ) {
            ResolvedNode parent = (ResolvedNode) iterator.next();
            parent.isChild = true;
        }
        nodes.add(resolved);
        return true;
    }

    public void visit(VisitCallback callback) {

        // start from all nodes that are no other node's parent
        List queue = new ArrayList<ResolvedNode>();
        for (ResolvedNode m : (List<ResolvedNode>) nodes) {
            if (!m.isChild) {
                queue.add(m);
            }
        }

        // visit all reachable nodes
        while (!queue.isEmpty()) {
            ResolvedNode current = (ResolvedNode) queue.remove(0);

            while (current != null) {
                List parents = current.parents;
                ResolvedNode next = null;

                for (int i = 0; i < ((List) Assertions.nonNull(parents)).size(); ++i) {
                    ResolvedNode parentNode = (ResolvedNode) parents.get(i);

                    // check and mark as visited
                    if (!parentNode.visited) {
                        parentNode.visited = true;

                        if (i == 0) {
                            // the root should be inherited from the current node to the next
                            parentNode.root = current.root;
                            // use next loop iteration to visit the primary parent node, "would
                            // tail-recurse" if Java could do that
                            next = parentNode;
                        } else {
                            // defer visiting secondary parent nodes
                            queue.add(parentNode);
                            // their root is the current node
                            parentNode.root = current;
                        }
                    } // else: node was visited already
                }
                current = next;
            }
        }

        // mark roots of selected nodes as selected
        for (ResolvedNode m : (List<ResolvedNode>) CollectionUtil.toList(nodes)) {
            if (m.selected) {
                if (m.root != null) {
                    m.root.selected = true;
                }
            }
        }

        // now pass all nodes on to the callback
        for (ResolvedNode m : (List<ResolvedNode>) nodes) {
            List parents = m.parents;
            // unselected nodes only pass on their primary parent
            if (!m.selected && parents.size() > 1) {
                parents = Collections.singletonList(parents.get(0));
            }
            if (!callback.accept(m, m.renames, parents, m.selected)) {
                return;
            }
        }
    }


    @Override
    public boolean accept(@NotNull Object node, RenameCandidate[] renames, @NotNull List/*<GraphNode>*/ parents,
                          boolean selected) {
        return addNode((GraphNode) node, renames, parents, selected);
    }
}
