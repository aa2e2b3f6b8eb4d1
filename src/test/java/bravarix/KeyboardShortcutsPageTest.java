/*
 * Drives the keyboard shortcut preferences through SWT widgets as a user would. It opens
 * Preferences from the main window's menu, filters the command table to one row, sends a key
 * combination to the read-only shortcut field, clicks Assign, then confirms or cancels. The tests
 * then check menu accelerators, the conflict dialog, Clear and Reset, saving to accelerators.yml,
 * and a page saved on its own. One display and one AppContext, made in start, serve all tests.
 * Helpers find controls by walking the widget tree and compare button labels with mnemonic
 * ampersands removed.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;
import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;

class KeyboardShortcutsPageTest {
	/**
	 * A fresh directory for each test; load builds settings there, apart from the shared config
	 * directory.
	 */
	@TempDir
	Path dir;
	private static Display display;
	private static AppContext context;
	private static Path config;
	/**
	 * The default stroke of view-layout-left-beside-right, as read from the default column in
	 * clearRemovesTheStrokeAndResetBringsBackTheDefault.
	 */
	private static final Descriptor LAYOUT = Descriptor.of(SWT.CTRL | SWT.SHIFT, '1');
	private static final Descriptor STROKE = Descriptor.of(SWT.CTRL | SWT.ALT | SWT.SHIFT, SWT.F12);

	@BeforeAll
	static void start(@TempDir Path configDir) throws Exception {
		config = configDir;
		display = UiThread.createDisplay("KeyboardShortcutsPageTest");
		context = BravaRixFrameTest.createContext(config, display);
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	private ApplicationSettings load() {
		// The mapper converts between strings and paths without changing them.
		return new ApplicationSettings(new HashSet<>(), ApplicationPaths.create(dir, dir, dir), new PathMapper() {
			@Override
			public Path toPath(String mappedPath) {
				return Path.of(mappedPath);
			}

			@Override
			public String toMapped(Path path) {
				return path.toString();
			}
		});
	}

	/**
	 * Depth-first, each parent added before its children.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	private static <T extends Control> T find(Control root, Class<T> type, java.util.function.Predicate<T> test) {
		List<Control> controls = new ArrayList<>();
		collect(root, controls);
		// Takes the first match in that order and throws NoSuchElementException if there is none.
		return controls.stream().filter(type::isInstance).map(type::cast).filter(test).findFirst().orElseThrow();
	}

	private static Button button(Shell shell, String text) {
		// An ampersand marks a mnemonic in SWT labels, so it is removed before comparing.
		return find(shell, Button.class, b -> b.getText().replace("&", "").equals(text));
	}

	private static MenuItem menuItem(Shell shell, String text) {
		// Looks only one level into each menu-bar menu and matches by prefix, since an item's text
		// can carry a tab and a key label after its name.
		return Arrays.stream(shell.getMenuBar().getItems()).flatMap(c -> Arrays.stream(c.getMenu().getItems()))
				.filter(i -> i.getText().startsWith(text)).findFirst().orElseThrow();
	}

	/**
	 * Dispatches events for up to 10 seconds until a visible shell holds a button with this label,
	 * then returns that shell. A NoSuchElementException only means this shell is not the wanted
	 * one.
	 */
	private static Shell waitForShell(String button) {
		final long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			for (Shell shell : display.getShells())
				try {
					if (shell.isVisible())
						return button(shell, button).getShell();
				} catch (java.util.NoSuchElementException e) {
				}
			if (!display.readAndDispatch())
				display.sleep();
		}
		throw new AssertionError("no shell with " + button);
	}

	/** Opens Preferences from the window's menu, filters the shortcut list to one command and selects it. */
	private static Shell selectCommand(BravaRixView view, String filter) {
		// Selecting Preferences opens the settings dialog, which is then found by its Assign
		// button.
		menuItem(view.getShell(), "Preferences").notifyListeners(SWT.Selection, new Event());
		Shell dialog = waitForShell("Assign");
		// The filter field is told apart by its hint message.
		Text text = find(dialog, Text.class, t -> "Filter".equals(t.getMessage()));
		text.setText(filter);
		text.notifyListeners(SWT.Modify, new Event());
		Table table = find(dialog, Table.class, t -> true);
		final long end = System.currentTimeMillis() + 5_000;
		// Dispatches events for up to 5 seconds until the table holds exactly the one row matching
		// the filter.
		while (table.getItemCount() != 1 && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
		assertEquals(1, table.getItemCount());
		table.setSelection(0);
		// A programmatic setSelection sends no Selection event in SWT, so the listener is notified
		// by hand to load the chosen command.
		table.notifyListeners(SWT.Selection, new Event());
		return dialog;
	}

	/**
	 * Sends the stroke as a KeyDown to the read-only field that captures shortcuts, then clicks
	 * Assign.
	 */
	private static void press(Shell dialog, Descriptor stroke) {
		Event key = new Event();
		key.keyCode = stroke.getKeyCode();
		key.stateMask = stroke.getModifiers();
		find(dialog, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0).notifyListeners(SWT.KeyDown, key);
		button(dialog, "Assign").notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void strokeAssignedInPreferencesRunsTheCommandInTheMainWindow() {
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		try {
			Shell dialog = selectCommand(view, "lineNumbers");
			press(dialog, STROKE);
			// Confirming applies the assignment and closes the dialog.
			button(dialog, Messages.getAffirmationText().replace("&", "")).notifyListeners(SWT.Selection, new Event());
			assertTrue(dialog.isDisposed());

			MenuItem item = menuItem(view.getShell(), "Line Numbers");
			// An SWT accelerator is the modifier mask ORed with the key code, so this shows the
			// new stroke reached the menu.
			assertEquals(STROKE.getModifiers() | STROKE.getKeyCode(), item.getAccelerator());
			boolean shown = item.getSelection();
			// Firing the item flips its check state, showing that the menu item still runs its
			// command.
			item.notifyListeners(SWT.Selection, new Event());
			assertEquals(!shown, item.getSelection());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void strokeOfAnotherCommandAsksWhetherToClearIt() {
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		try {
			Shell dialog = selectCommand(view, "lineNumbers");
			// LAYOUT already belongs to another command, so a second dialog asks first; Clear
			// Others takes it from that command and assigns it here.
			press(dialog, LAYOUT);
			Shell conflict = waitForShell("Clear Others");
			assertTrue(conflict != dialog);
			button(conflict, "Clear Others").notifyListeners(SWT.Selection, new Event());
			while (display.readAndDispatch()) {
			}
			// Column 1 shows the current stroke of the single filtered row.
			assertEquals(LAYOUT.getLabel(), find(dialog, Table.class, t -> true).getItem(0).getText(1));
			button(dialog, "Cancel").notifyListeners(SWT.Selection, new Event());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void clearRemovesTheStrokeAndResetBringsBackTheDefault() {
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		try {
			Shell dialog = selectCommand(view, "view-layout-left-beside-right");
			Table table = find(dialog, Table.class, t -> true);
			// Column 2 shows the default stroke and column 1 the current one. Clear empties column
			// 1, and Reset copies the default back.
			assertEquals(LAYOUT.getLabel(), table.getItem(0).getText(2));
			button(dialog, "Clear").notifyListeners(SWT.Selection, new Event());
			assertEquals("", table.getItem(0).getText(1));
			button(dialog, "Reset").notifyListeners(SWT.Selection, new Event());
			assertEquals(LAYOUT.getLabel(), table.getItem(0).getText(1));
			button(dialog, "Cancel").notifyListeners(SWT.Selection, new Event());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void clearedStrokeLeavesTheMenuLabelAtOnce() {
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		try {
			Shell dialog = selectCommand(view, "file-close");
			button(dialog, "Clear").notifyListeners(SWT.Selection, new Event());
			button(dialog, Messages.getAffirmationText().replace("&", "")).notifyListeners(SWT.Selection, new Event());
			// an empty key part after the tab: GTK goes on showing the old key where the label has none
			assertEquals("Close\t", menuItem(view.getShell(), "Close").getText());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void assignedStrokeIsInTheWindowMadeAgain() throws Exception {
		Descriptor stroke = Descriptor.of(SWT.CTRL | SWT.ALT | SWT.SHIFT, SWT.F11);
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		// The window is disposed and the session saved, so the stroke is written to
		// accelerators.yml under the id view-lineHistory.
		Shell dialog = selectCommand(view, "lineHistory");
		press(dialog, stroke);
		button(dialog, Messages.getAffirmationText().replace("&", "")).notifyListeners(SWT.Selection, new Event());
		view.getShell().dispose();
		context.getSession().save();
		assertTrue(Files.readString(config.resolve("accelerators.yml")).contains("view-lineHistory"));

		// A new window built from the same context must show the saved accelerator on Line
		// History.
		view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		try {
			assertEquals(stroke.getModifiers() | stroke.getKeyCode(), menuItem(view.getShell(), "Line History").getAccelerator());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void assignedShortcutIsSavedWhenThePageIsSaved() {
		{
			Shell shell = new Shell(display);
			// A standalone page on settings of its own from load, apart from the shared context,
			// with a ShellTracker bound to the test shell.
			ApplicationSettings settings = load();
			ShortcutRegistry registry = new ShortcutRegistry(settings);
			KeyboardShortcutsPage page = new KeyboardShortcutsPage(registry.getAssignments(), registry.getResolver(),
					registry.getSaver(), new ShellTracker().bindShell(shell));
			page.createControl(shell);
			shell.open();

			List<Control> controls = new ArrayList<>();
			collect(shell, controls);
			Table table = (Table) controls.stream().filter(c -> c instanceof Table).findFirst().orElseThrow();
			// Finds the row whose first column is the Preferences command's text; if several
			// match, index keeps the last one.
			int index = -1;
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText(0).equals(BaseMenu.PREFERENCES.getValue()))
					index = i;
			assertTrue(index >= 0);
			table.setSelection(index);
			table.notifyListeners(SWT.Selection, new Event());

			// The read-only Text is the field that captures key strokes.
			Text shortcut = (Text) controls.stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0).findFirst().orElseThrow();
			Event key = new Event();
			key.keyCode = SWT.F12;
			key.stateMask = SWT.CTRL | SWT.ALT | SWT.SHIFT;
			shortcut.notifyListeners(SWT.KeyDown, key);
			Button assign = (Button) controls.stream().filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals("Assign")).findFirst().orElseThrow();
			assign.notifyListeners(SWT.Selection, new Event());

			// After the page is disposed and the settings saved, a registry over settings loaded
			// again from dir must return the new stroke for PREFERENCES.
			page.dispose();
			settings.save();
			Descriptor stroke = Descriptor.of(SWT.CTRL | SWT.ALT | SWT.SHIFT, SWT.F12);
			assertEquals(stroke, new ShortcutRegistry(load()).getSaver().getKeyStroke(BaseMenu.PREFERENCES));
			shell.dispose();
		}
	}
}
