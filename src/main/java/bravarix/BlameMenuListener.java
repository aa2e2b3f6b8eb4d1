/*
 * Fills the table's context menu for the blame line under the mouse each time the menu opens, and
 * empties it after it closes. menuShown maps the cursor into table coordinates to find the line,
 * and menuHidden disposes the items on a later event-loop turn.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class BlameMenuListener implements MenuListener {

  final Menu menu;
  final ContextMenuBuilder filler;
  final BlameView view;

  BlameMenuListener(BlameView v, Menu menu, ContextMenuBuilder filler) {
    this.view = v;
    this.menu = menu;
    this.filler = filler;
  }

  public void menuHidden(MenuEvent e) {
    Display display = view.table.getDisplay();
    Menu _menu = menu;
    // Disposal runs on a later turn of the event loop, so the menu is checked for disposal before
    // its items are removed.
    display.asyncExec(new Runnable() {
      public void run() {
        if (_menu.isDisposed()) return;
        for (MenuItem item : _menu.getItems()) {
          item.dispose();
        }
      }
    });
  }

  public void menuShown(MenuEvent e) {
    Display display = view.table.getDisplay();
    Point mouse = display.getCursorLocation();
    // The cursor location is in display coordinates; mapping from null converts it to the table's
    // coordinates so y matches the group's line lookup.
    mouse = display.map(null, view.table, mouse);
    GroupItem group = view.getGroupItem();
    Integer index = group.getLineIndexAt(mouse.y);
    // When there is no line under the cursor, or no item at that index, the menu is left unfilled.
    if (index == null) return;
    BlameLine item = (BlameLine) group.itemAt(index);
    if (item == null) return;
    List items = new ArrayList(1);
    items.add(item);

    MenuBuilder builder = new MenuBuilder(false, menu);
    filler.fillMenu(builder, items);
    builder.disposeIfEmpty();
  }

}
