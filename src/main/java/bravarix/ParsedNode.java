/*
 * Wraps a DOM element and gives its tag name, its attributes and its trimmed text.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

/**
 * An element of a parsed XML document.
 */
public final class ParsedNode {
  private final Element element;

  ParsedNode(@NotNull Element element) {
    this.element = element;
  }

  @NotNull
  Element getElement() {
    return element;
  }

  @NotNull
  public String getName() {
    return element.getTagName();
  }

  @Nullable
  public String getAttribute(@NotNull String name) {
    // Returns null for a missing attribute, which DOM's getAttribute would report as an empty
    // string.
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  @NotNull
  public String getText() {
    // Includes the text of all descendants, with surrounding whitespace removed.
    return element.getTextContent().trim();
  }
}
