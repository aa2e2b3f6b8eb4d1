/*
 * Builds one page: CardTreePage calls createControl, then configure with a fresh button group,
 * then getTitle for the tree label.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface PageFactory {

  /**
   * Creates the page control inside {@code parent}.
   */
  @NotNull
  Control createControl(@NotNull final Composite parent);

  void configure(@NotNull final ButtonGroup context);

  String getTitle();
}
