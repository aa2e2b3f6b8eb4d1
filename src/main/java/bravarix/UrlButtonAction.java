package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The wizard's finish button: completes the current page, which finishes the wizard on the last page.
 */
final class UrlButtonAction extends Action {
  private final Wizard wizard;

  UrlButtonAction(@NotNull final Wizard wizard, @NotNull final String name, final int keystroke) {
    super(name);
    this.wizard = wizard;
  }

  @Override
  protected void doPerform() {
    wizard.completeCurrentPage();
  }
}
