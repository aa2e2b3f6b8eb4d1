/*
 * A Runnable that refreshes the page's shortcut field each time it runs.
 */
package bravarix;

class FilterListener implements Runnable {
  final KeyBindingsPage page;

  FilterListener(KeyBindingsPage page) {
    this.page = page;
  }

  @Override
  public void run() {
    page.updateShortcutField();
  }
}
