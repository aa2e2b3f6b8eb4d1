/*
 * Wraps a StyledText's current content in a LineDelimiterContent and installs the wrapper as its
 * content.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class StyleSetup {
  private StyleSetup() {
  }

  static void apply(@NotNull StyledText text) {
    text.setContent(new LineDelimiterContent(text.getContent()));
  }
}
