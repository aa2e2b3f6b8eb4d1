/*
 * Builds a two-tab TabContainer in a shell and sends a left-button MouseDown to the middle of the
 * second tab's header. It checks the selection index, a single change event carrying the
 * container, and which tab's composite is visible before and after the click.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class TabContainerTest {

  @Test
  void showsTwoTabsAndSwitchesOnClick() {
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try {
      shell.setLayout(new FillLayout());
      TabContainer tabs = TabContainer.create(shell);
      TabHandle first = tabs.addTab("Navigation");
      TabHandle second = tabs.addTab("Details");
      List<Object> changes = new ArrayList<>();
      tabs.addChangeListener(changes::add);
      shell.setSize(400, 300);
      shell.open();
      // Laying out before the click computes the tab positions and header height that the event
      // coordinates are read from.
      shell.layout(true, true);

      assertEquals(0, tabs.getSelectionIndex());
      assertTrue(first.getComposite().isVisible());
      assertFalse(second.getComposite().isVisible());

      CustomTabFolder folder = (CustomTabFolder) tabs.getControl();
      CustomTab tab = folder.tabs.get(1);
      Event e = new Event();
      e.button = 1;
      // Aims at the horizontal centre of the second tab and half the header height.
      e.x = tab.x + tab.width / 2;
      e.y = folder.tabHeight / 2;
      folder.notifyListeners(SWT.MouseDown, e);

      assertEquals(1, tabs.getSelectionIndex());
      // Exactly one change notification, and its argument is the container itself.
      assertEquals(List.of(tabs), changes);
      assertFalse(first.getComposite().isVisible());
      assertTrue(second.getComposite().isVisible());
    } finally {
      shell.dispose();
    }
  }
}
