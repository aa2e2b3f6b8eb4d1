/*
 * Finds the direct child elements of a parsed element by tag name, skipping text and any other
 * node types. getChild adds the rule that such a name occurs at most once, and exactly once when
 * the child is required.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Looks up the child elements of a parsed XML element by name.
 */
final class XmlQuery {
  private XmlQuery() {
  }

  @NotNull
  static List<ParsedNode> getChildren(@NotNull ParsedNode parent, @NotNull String name) {
    final List<ParsedNode> result = new ArrayList<>();
    // Only direct children are visited, not deeper descendants; the name must match the full tag
    // name exactly, including any prefix.
    for (Node node = parent.getElement().getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && name.equals(((Element) node).getTagName())) {
        result.add(new ParsedNode((Element) node));
      }
    }
    return result;
  }

  @Nullable
  static ParsedNode getChild(@NotNull ParsedNode parent, @NotNull String name, boolean required) throws ParseException2 {
    final List<ParsedNode> children = getChildren(parent, name);
    // A duplicate is an error even when the child is optional.
    if (children.size() > 1) {
      throw new ParseException2("More than one <" + name + "> in <" + parent.getName() + ">.");
    }
    if (children.isEmpty()) {
      if (required) {
        throw new ParseException2("No <" + name + "> in <" + parent.getName() + ">.");
      }
      return null;
    }
    return children.get(0);
  }
}
