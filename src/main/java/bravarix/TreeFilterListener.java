/*
 * Debounces search text: each call stores the text and restarts a 200 ms timer. When the timer
 * fires, the first tree item whose text contains the filter, ignoring case, is selected.
 */
package bravarix;

import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.Nullable;

/**
 * Selects the first page whose title contains the search text, shortly after the typing stops.
 */
final class TreeFilterListener implements Consumer<String> {
  private final CardTreePage page;
  private final Display display;
  /**
   * One shared Runnable is needed because SWT reschedules a runnable that is already waiting in
   * timerExec instead of queueing another; typing at 0 ms and again at 100 ms gives a single
   * update at 300 ms.
   */
  private final Runnable update = this::update;
  @Nullable private String filter;

  TreeFilterListener(CardTreePage page, Display display) {
    this.page = page;
    this.display = display;
  }

  @Override
  public void accept(@Nullable String text) {
    filter = text;
    display.timerExec(200, update);
  }

  private void update() {
    // The timer can fire after the page is closed, hence the disposal check.
    if (filter == null || page.tree.isDisposed()) {
      return;
    }
    // Locale.ROOT makes case folding independent of the user's locale; an empty filter matches the
    // first item.
    final String text = filter.toLowerCase(Locale.ROOT);
    for (Object o : ScaleUtil.getAllItems(page.tree)) {
      final TreeItem item = (TreeItem) o;
      if (item.getText().toLowerCase(Locale.ROOT).contains(text)) {
        page.tree.setSelection(item);
        // setSelection fires no event itself, so the listeners are notified by hand; when nothing
        // matches, the selection stays as it was.
        page.tree.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
  }
}
