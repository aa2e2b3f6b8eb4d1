/*
 * Represents one logged commit of the file in the blame graph, holding its key, rename data,
 * parent and child links filled by BlameGenerator.linkNodes, and the root and state set while
 * walking.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BlameNode {

  @NotNull
  final RenameCandidate info;
  final RenameGroup topoEntry;
  final List children;
  final List parents;
  final KeyedValue key;
  BlameRoot root;
  NodeState state;

  protected BlameNode(KeyedValue key, RenameGroup topoEntry, @NotNull RenameCandidate info) {
    this.children = new ArrayList();
    this.parents = new ArrayList();

    this.key = key;
    this.topoEntry = topoEntry;
    this.info = info;
  }

  @Override
  public String toString() {
    return topoEntry.toString();
  }
}
