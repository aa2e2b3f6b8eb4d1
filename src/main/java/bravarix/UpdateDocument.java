/*
 * Wraps the parsed root node of an update document, and only package code constructs it.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class UpdateDocument {
  private final ParsedNode root;

  UpdateDocument(@NotNull ParsedNode root) {
    this.root = root;
  }

  @NotNull
  public ParsedNode getRoot() {
    return root;
  }
}
