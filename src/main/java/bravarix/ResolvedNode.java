package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A commit node collected during a walk over all parents, with the parents it was reached through.
 */
final class ResolvedNode extends GraphNode {
  boolean selected;
  boolean isChild;
  List parents;
  @Nullable
  ResolvedNode root;

  ResolvedNode(GitOid nodeId) {
    super(nodeId);
  }
}
