package bravarix;

import java.util.List;

public class ResolvedNode extends GraphNode {
        List/*<ResolvedNode>*/ parents;

        boolean isChild;
        boolean selected;
        boolean visited;

        ResolvedNode root;

        public ResolvedNode(Labeled id) {
            super(id);
        }

        @Override
        public String toString() {
            return (selected ? "*" : "") + getId() + " (root=" + root + ")";
        }
    }
