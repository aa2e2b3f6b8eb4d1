package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChangeMenuTest {

  private static Display display;
  private Shell shell;
  private DiffSide left;
  private DiffSide right;

  @BeforeAll
  static void createDisplay() {
    display = UiThread.createDisplay("ChangeMenuTest");
  }

  @BeforeEach
  void compare() {
    shell = new Shell(display);
    left = side("a\nB\nc\n", true);
    right = side("a\nb\nc\nd\n", false);
    shell.open();
    List<Edit> edits = DiffEngine.diff(List.of("a\n", "B\n", "c\n"), List.of("a\n", "b\n", "c\n", "d\n"),
        CompareOptions.DEFAULT_OPTIONS.getEquator(), false, true).getEdits();
    DiffSide.pair(left, right, edits);
  }

  @AfterEach
  void dispose() {
    shell.dispose();
  }

  @Test
  void takesTheChangedLinesAtTheCaretToTheOtherSide() {
    MenuBuilder menu = new MenuBuilder(false, shell);
    // The back item is built now, before the first take changes the right side.
    ChangeBlockMenu.addMenuItem("Take Line", 1, menu, left, right, null);
    MenuBuilder back = new MenuBuilder(false, shell);
    ChangeBlockMenu.addMenuItem("Take Line", 3, back, right, left, null);
    menu.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals("a\nB\nc\nd\n", right.getDocument().getText());

    // That earlier item leaves the left side as it was; the item built afterwards, below, carries
    // the inserted d across.
    back.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals("a\nB\nc\n", left.getDocument().getText());
    menu = new MenuBuilder(false, shell);
    ChangeBlockMenu.addMenuItem("Take Line", 3, menu, right, left, null);
    menu.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals("a\nB\nc\nd\n", left.getDocument().getText());
  }

  @Test
  void takesTheChangedBlockAtAnOffset() {
    MenuBuilder menu = new MenuBuilder(false, shell);
    ChangeActionMenu.addMenuItem("Take Change", 1, 2, menu, left, right, null);
    menu.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals("a\nB\nc\nd\n", right.getDocument().getText());
  }

  @Test
  void copiesASelectionAcrossAChangeToItsMappedPlace() {
    // Offsets 0 to 6 select all three left lines. Their mapped place on the right spans all four
    // lines, including the inserted d, so d is replaced away.
    left.getDocument().setSelection(0, 6);
    MenuBuilder menu = new MenuBuilder(false, shell);
    MappedChangeMenu.addMenuItem("Take Selection", 0, null, menu, left, right);
    menu.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
    assertEquals("a\nB\nc\n", right.getDocument().getText());

    // With a read-only target the helper adds no item at all.
    right.getDocument().setEditable(false);
    MenuBuilder refused = new MenuBuilder(false, shell);
    MappedChangeMenu.addMenuItem("Take Selection", 0, null, refused, left, right);
    assertFalse(refused.getMenu().getItemCount() > 0);
  }

  private DiffSide side(String text, boolean before) {
    StyledText styledText = new StyledText(shell, SWT.MULTI);
    styledText.setText(text);
    return new DiffSide(styledText, before);
  }
}
