/*
 * Checks how an Action reaches its body from each kind of trigger, using one shared display and
 * shell: menu items, tool items and key strokes bound to a Text. The tests send Selection and
 * KeyDown events straight to the widgets. They then assert run counts, enabled and selection
 * states, and doit, which stays true when no binding handled the key.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionTriggerTest {
	private static Display display;
	private static Shell shell;

	/**
	 * Counts each doPerform and still calls super, so the clipboard check sees the copied text.
	 */
	static class CountingCopy extends CopySelectionAction {
		int runs;

		CountingCopy(String text) {
			super("Copy", text, Display.getCurrent());
		}

		@Override
		protected void doPerform() {
			runs++;
			super.doPerform();
		}
	}

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("ActionTriggerTest");
		shell = new Shell(display);
	}

	@AfterAll
	static void stop() {
		shell.dispose();
		display.dispose();
	}

	private static void select(MenuItem item) {
		// Fires the item's Selection listeners with a blank Event instead of a real click.
		item.notifyListeners(SWT.Selection, new Event());
	}

	private static String clipboardText() {
		// A Clipboard is opened for each read and disposed in finally, so it is freed even when
		// getContents fails.
		Clipboard clipboard = new Clipboard(display);
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	void menuItemToolItemAndKeyStrokeEachRunTheBodyOnce() {
		CountingCopy action = new CountingCopy("copied text");
		action.setIconText("Copy");

		Menu menu = new Menu(shell, SWT.POP_UP);
		select(ActionControls.addMenuItem(action, menu));
		assertEquals(1, action.runs);
		assertEquals("copied text", clipboardText());

		ToolBar bar = new ToolBar(shell, SWT.FLAT);
		ActionControls.addToolItem(action, false, bar);
		// The tool item just added is the bar's only item, at index 0.
		bar.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(2, action.runs);

		Text text = new Text(shell, SWT.SINGLE);
		KeyBindings.assignShortcut(action, Descriptor.of(SWT.CTRL, 'k'), text);
		Event key = new Event();
		key.keyCode = 'k';
		key.stateMask = SWT.CTRL;
		// keyCode 'k' with the CTRL mask matches Descriptor.of(SWT.CTRL, 'k'); running the action
		// leaves doit false.
		text.notifyListeners(SWT.KeyDown, key);
		assertEquals(3, action.runs);
		assertFalse(key.doit);
	}

	@Test
	void disabledActionDoesNotRunAndDisablesItsItems() {
		CountingCopy action = new CountingCopy("x");
		Menu menu = new Menu(shell, SWT.POP_UP);
		MenuItem item = ActionControls.addMenuItem(action, menu);
		Text text = new Text(shell, SWT.SINGLE);
		KeyBindings.assignShortcut(action, Descriptor.of(SWT.CTRL, 'd'), text);

		// Disabling also disables the existing menu item; the selection and the key are then
		// ignored, so runs stays 0 and doit stays true.
		action.setEnabled(false);
		assertFalse(item.getEnabled());
		select(item);
		Event key = new Event();
		key.keyCode = 'd';
		key.stateMask = SWT.CTRL;
		text.notifyListeners(SWT.KeyDown, key);
		assertEquals(0, action.runs);
		assertTrue(key.doit);

		action.setEnabled(true);
		assertTrue(item.getEnabled());
		select(item);
		assertEquals(1, action.runs);
	}

	@Test
	void toggleActionFlipsAndItsMenuItemFollows() {
		CountingCopy action = new CountingCopy("t");
		action.setSelectable(true);
		MenuItem item = ActionControls.addMenuItem(action, new Menu(shell, SWT.POP_UP));
		assertTrue((item.getStyle() & SWT.CHECK) != 0);

		// Each selection flips the selectable action, and its check item follows. Both selections
		// run the body, so runs ends at 2.
		select(item);
		assertTrue(action.isSelected());
		assertTrue(item.getSelection());
		select(item);
		assertFalse(action.isSelected());
		assertFalse(item.getSelection());
		assertEquals(2, action.runs);
	}

	@Test
	void changedKeyStrokeMovesTheShortcut() {
		CountingCopy action = new CountingCopy("s");
		Text text = new Text(shell, SWT.SINGLE);
		KeyBindings.assignShortcut(action, Descriptor.of(SWT.CTRL, 'a'), text);
		// Changing the keystroke after the binding moves it: Ctrl+A no longer runs the action and
		// Ctrl+B does.
		action.setKeystroke(Descriptor.of(SWT.CTRL, 'b'));

		Event old = new Event();
		old.keyCode = 'a';
		old.stateMask = SWT.CTRL;
		text.notifyListeners(SWT.KeyDown, old);
		assertEquals(0, action.runs);

		Event now = new Event();
		now.keyCode = 'b';
		now.stateMask = SWT.CTRL;
		text.notifyListeners(SWT.KeyDown, now);
		assertEquals(1, action.runs);
	}

	@Test
	void selectedRadioActionDoesNothingWhenRunAgain() {
		CountingCopy action = new CountingCopy("r");
		action.setSelectable(true);
		action.setRadioStyle(true);
		MenuItem item = ActionControls.addMenuItem(action, new Menu(shell, SWT.POP_UP));
		assertTrue((item.getStyle() & SWT.RADIO) != 0);

		// The first selection selects the radio action and runs it; the second finds it already
		// selected, so runs stays 1.
		select(item);
		select(item);
		assertTrue(action.isSelected());
		assertEquals(1, action.runs);
	}

	@Test
	void sharedKeyStrokeRunsTheLargestEnabledAction() {
		// getSize is overridden so the two actions that share a stroke can be told apart by size.
		final class Sized extends CountingCopy {
			final int size;

			Sized(int size) {
				super("k");
				this.size = size;
			}

			@Override
			public int getSize() {
				return size;
			}
		}
		Sized small = new Sized(1);
		Sized large = new Sized(5);
		Text text = new Text(shell, SWT.SINGLE);
		KeyBindings.addShortcut(small, Descriptor.of(SWT.CTRL, 'q'), text);
		// Both are bound to Ctrl+Q: size 5 runs while enabled, and once it is disabled the size-1
		// action runs instead.
		KeyBindings.addShortcut(large, Descriptor.of(SWT.CTRL, 'q'), text);

		Event key = new Event();
		key.keyCode = 'q';
		key.stateMask = SWT.CTRL;
		text.notifyListeners(SWT.KeyDown, key);
		assertEquals(0, small.runs);
		assertEquals(1, large.runs);

		large.setEnabled(false);
		Event again = new Event();
		again.keyCode = 'q';
		again.stateMask = SWT.CTRL;
		text.notifyListeners(SWT.KeyDown, again);
		assertEquals(1, small.runs);
		assertEquals(1, large.runs);
	}
}
