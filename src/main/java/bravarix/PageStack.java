/*
 * Keeps a wizard's pages in insertion order, with a current page and lazily created controls. next
 * and previous move by position in that order, and current falls back to the first page until
 * setCurrent is called. getControl builds a page's control in the host on first use or after it
 * was disposed, styles it and caches it. setHost must therefore come before getControl.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pages of a wizard in their order, the current one, and the controls made for them in the
 * page host.
 */
public final class PageStack {
  private final List<WizardPage> pages = new ArrayList<>();
  private final Map<WizardPage, Control> controls = new HashMap<>();
  @Nullable
  private WizardPage current;
  private FocusNotifiable host;

  public void add(@NotNull WizardPage page) {
    pages.add(page);
  }

  public boolean contains(@Nullable WizardPage page) {
    return pages.contains(page);
  }

  @Nullable
  public WizardPage first() {
    return pages.isEmpty() ? null : pages.get(0);
  }

  @Nullable
  public WizardPage next(@Nullable WizardPage page) {
    final int index = pages.indexOf(page);
    // Null for the last page or for a page not in the stack.
    return index >= 0 && index + 1 < pages.size() ? pages.get(index + 1) : null;
  }

  @Nullable
  public WizardPage previous(@Nullable WizardPage page) {
    final int index = pages.indexOf(page);
    // Null for the first page or for a page not in the stack.
    return index > 0 ? pages.get(index - 1) : null;
  }

  public WizardPage current() {
    return current != null ? current : first();
  }

  /**
   * Not checked against the stack, so a page that was never added can become current.
   */
  public void setCurrent(@NotNull WizardPage page) {
    current = page;
  }

  public void setHost(@NotNull FocusNotifiable host) {
    this.host = host;
  }

  @NotNull
  public Control getControl(@NotNull WizardPage page) {
    Control control = controls.get(page);
    if (control == null || control.isDisposed()) {
      control = page.createControl(host);
      PageStyle.apply(control);
      controls.put(page, control);
    }
    return control;
  }
}
