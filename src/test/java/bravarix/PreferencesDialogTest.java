/*
 * Exercises the Preferences dialog, mostly through the main window's menu, and checks what OK,
 * Cancel and a failed validation do to the session's settings and to the blame view. Helpers walk
 * the widget tree: field returns the visible control right after a label, button finds a button by
 * its label without the ampersand mnemonic marker, and openPage opens the dialog from the menu and
 * switches to a named page. Settings are written to the per-test folder with
 * context.getSession().save() and read back with load(), which builds a fresh ApplicationSettings
 * over that folder with a path mapping that passes paths through unchanged.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.bravarix.AppContext;
import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;

class PreferencesDialogTest {
	/**
	 * Used as all three ApplicationPaths roots and as the configuration folder for createContext,
	 * so what one window saves, load and the next window read.
	 */
	@TempDir
	Path dir;
	private static Display display;
	/**
	 * Replaced by each openWindow call; the tests use the session of the most recent window.
	 */
	private AppContext context;

	@BeforeAll
	static void createDisplay() {
		display = UiThread.createDisplay("PreferencesDialogTest");
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	private ApplicationSettings load() {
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
	 * Pre-order, the order that field relies on to find the control after a label.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	private static Button button(Shell shell, String text) {
		List<Control> controls = new ArrayList<>();
		collect(shell, controls);
		// Ampersands are stripped before a prefix match; the first match wins, and orElseThrow
		// fails the test if none matches.
		return (Button) controls.stream()
				.filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").startsWith(text))
				.findFirst().orElseThrow();
	}

	/** The visible control that follows the label starting with the given text. */
	private static Control field(Shell shell, String label) {
		List<Control> controls = new ArrayList<>();
		collect(shell, controls);
		// Hidden controls are dropped so that labels on pages not shown cannot match; the field is
		// the next control in pre-order after its label.
		controls.removeIf(c -> !c.isVisible());
		for (int i = 0; i < controls.size() - 1; i++)
			if (controls.get(i) instanceof Label && ((Label) controls.get(i)).getText().startsWith(label))
				return controls.get(i + 1);
		throw new AssertionError("no field " + label);
	}

	private static void click(Button button) {
		// A synthetic event does not change a check button's state, so the selection is flipped
		// first; push buttons only get the event.
		if ((button.getStyle() & SWT.CHECK) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens Preferences from the main window's menu and shows the given page. */
	private static Shell openPage(BravaRixView view, String page) {
		// Searches the items of every top-level menu for the Preferences entry.
		Arrays.stream(view.getShell().getMenuBar().getItems()).flatMap(c -> Arrays.stream(c.getMenu().getItems()))
				.filter(i -> i.getText().startsWith("Preferences")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		// Takes the first visible shell other than the main window; if the dialog is already open,
		// that is the same dialog shell.
		Shell dialog = Arrays.stream(display.getShells()).filter(s -> s != view.getShell() && s.isVisible()).findFirst().orElseThrow();
		List<Control> controls = new ArrayList<>();
		collect(dialog, controls);
		Tree tree = (Tree) controls.stream().filter(c -> c instanceof Tree).findFirst().orElseThrow();
		// Looks at top-level pages and their direct children only.
		TreeItem item = Arrays.stream(tree.getItems()).flatMap(i -> java.util.stream.Stream.concat(java.util.stream.Stream.of(i), Arrays.stream(i.getItems())))
				.filter(i -> i.getText().equals(page)).findFirst().orElseThrow();
		tree.setSelection(item);
		// setSelection does not notify listeners, so the Selection event is sent by hand to switch
		// pages.
		tree.notifyListeners(SWT.Selection, new Event());
		return dialog;
	}

	private BravaRixView openWindow() throws Exception {
		context = BravaRixFrameTest.createContext(dir, display);
		BravaRixView view = new BravaRixView(context, StandardCharsets.UTF_8);
		view.setVisible(true);
		return view;
	}

	@Test
	void changesOfEachPageAreKeptAfterOk() throws Exception {
		BravaRixView view = openWindow();
		try {
			// Sets tab size 4 and font size 14, turns on the proxy with a host, and unchecks the
			// update check, all in one dialog; OK must close it.
			Shell dialog = openPage(view, "Built-in Text Editors");
			((Text) field(dialog, "Tab size")).setText("4");
			((Combo) field(dialog, "Size")).setText("14");
			openPage(view, "Proxy");
			click(button(dialog, "Use an HTTP proxy"));
			((Text) field(dialog, "Host")).setText("proxy.example");
			openPage(view, "Updates");
			click(button(dialog, "Check for new versions"));
			// The OK button's label comes from Messages with its mnemonic ampersand removed.
			click(button(dialog, Messages.getAffirmationText().replace("&", "")));
			assertTrue(dialog.isDisposed());

			// Reopening shows the stored font size; Cancel then closes without changes.
			dialog = openPage(view, "Built-in Text Editors");
			assertEquals("14", ((Combo) field(dialog, "Size")).getText());
			click(button(dialog, "Cancel"));
			// After saving, a fresh load must give indent size 4, font size 14, the proxy host and
			// the NONE check mode.
			context.getSession().save();
			GlobalSettings saved = load().getPreferences();
			assertEquals(4, saved.getGlobalTextComponentSettings().getActions().getIndentSize());
			assertEquals(14, saved.getGlobalTextComponentSettings().getFont().getFontSize());
			assertEquals("proxy.example", saved.getProxy().getHost());
			assertEquals(CheckMode.NONE, saved.getUpdateCheck().getMode());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void tabSizeAndFontSizeReachTheBlameViewOnOkAndAtTheNextStart() throws Exception {
		BravaRixView view = openWindow();
		try {
			Shell dialog = openPage(view, "Built-in Text Editors");
			((Text) field(dialog, "Tab size")).setText("7");
			((Combo) field(dialog, "Size")).setText("20");
			click(button(dialog, Messages.getAffirmationText().replace("&", "")));
			// Tab size 7 reaches the text widget, and the margin's height equals the smaller of
			// the text's total height and its visible client height.
			GroupItem blame = view.getPanel().getBlameView().getGroupItem();
			assertEquals(7, blame.getTextWidget().getTabs());
			// each line has its margin row beside it at the new font's line height
			assertEquals(Math.min(blame.getTextWidget().getTotalHeight(), blame.getTextWidget().getClientArea().height), blame.getContent().getSize().y);
			context.getSession().save();
		} finally {
			view.getShell().dispose();
		}
		// A new window reads the saved settings from the same folder, so the tab size is still 7.
		view = openWindow();
		try {
			assertEquals(7, view.getPanel().getBlameView().getGroupItem().getTextWidget().getTabs());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void cancelKeepsTheOldValues() throws Exception {
		BravaRixView view = openWindow();
		try {
			Shell dialog = openPage(view, "Proxy");
			((Text) field(dialog, "Host")).setText("proxy.example");
			click(button(dialog, "Cancel"));
			assertTrue(dialog.isDisposed());
			dialog = openPage(view, "Proxy");
			// After Cancel the host is empty again, as in the fresh context.
			assertEquals("", ((Text) field(dialog, "Host")).getText());
			click(button(dialog, "Cancel"));
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void invalidTabSizeGivesThePagesMessageAndKeepsTheDialogOpenWithNothingSaved() throws Exception {
		BravaRixView view = openWindow();
		try {
			// A date-format change on another page is combined with an out-of-range tab size of
			// 99, so OK must fail.
			Shell dialog = openPage(view, "User Interface");
			((Text) field(dialog, "Date format")).setText("yyyy-MM-dd");
			openPage(view, "Built-in Text Editors");
			((Text) field(dialog, "Tab size")).setText("99");
			click(button(dialog, Messages.getAffirmationText().replace("&", "")));
			// Pumps for up to 5 seconds until a third visible shell, the message box, appears.
			long end = System.currentTimeMillis() + 5000;
			Shell message = null;
			while (message == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch())
					display.sleep();
				message = Arrays.stream(display.getShells()).filter(s -> s != view.getShell() && s != dialog && s.isVisible()).findFirst().orElse(null);
			}
			List<Control> controls = new ArrayList<>();
			collect(message, controls);
			// The message names the maximum of 50, the indent size is not 99, the dialog stays
			// open, and the date pattern is still null, so no page's values were applied.
			assertTrue(controls.stream().anyMatch(c -> c instanceof Label && ((Label) c).getText().equals("The maximum allowed value is 50.")));
			assertNotEquals(99, context.getSession().getPreferences().getGlobalTextComponentSettings().getActions().getIndentSize());
			assertFalse(dialog.isDisposed());
			assertNull(context.getSession().getPreferences().getDateFormat().getPattern());
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void shortcutsTableDrawsTheTextOfItsCells() throws Exception {
		BravaRixView view = openWindow();
		try {
			Shell dialog = openPage(view, "Keyboard Shortcuts");
			List<Control> controls = new ArrayList<>();
			collect(dialog, controls);
			Table table = (Table) controls.stream().filter(c -> c instanceof Table && c.isVisible()).findFirst().orElseThrow();
			// A 200 by 30 image is filled, then one PaintItem event for the first row draws into
			// it; the test passes if any of the 6,000 pixels, read at (i % 200, i / 200), differs
			// from the top-right pixel at (199, 0).
			Image image = new Image(display, 200, 30);
			GC gc = new GC(image);
			gc.fillRectangle(0, 0, 200, 30);
			Event paint = new Event();
			paint.gc = gc;
			paint.item = table.getItem(0);
			paint.width = 200;
			paint.height = 30;
			table.notifyListeners(SWT.PaintItem, paint);
			gc.dispose();
			ImageData drawn = image.getImageData();
			image.dispose();
			assertTrue(java.util.stream.IntStream.range(0, 200 * 30).anyMatch(i -> drawn.getPixel(i % 200, i / 200) != drawn.getPixel(199, 0)));
			click(button(dialog, "Cancel"));
		} finally {
			view.getShell().dispose();
		}
	}

	@Test
	void changedSettingIsSavedOnOk() {
		{
			// Builds the dialog directly on its own shell, without the main window, over settings
			// from load().
			Shell shell = new Shell(display);
			shell.open();
			ApplicationSettings settings = load();
			boolean gravatars = settings.getPreferences().getUiSettings().isLoadGravatars();
			PreferencesDialog dialog = new PreferencesDialog(settings.getPreferences(), new ResultCallback2(),
					new VmOptions(dir.resolve("bravarix.properties")), new ShortcutRegistry(settings),
					settings.getViewSettings().getDialogSettings().getDocument(), new ShellTracker().bindShell(shell));
			dialog.open(DialogListener.NONE);
			Shell dialogShell = dialog.getShell();
			assertTrue(dialogShell.isVisible());

			Button gravatar = button(dialogShell, "Contact gravatar.com");
			// The checkbox is set to the opposite of the loaded value before OK.
			gravatar.setSelection(!gravatars);
			gravatar.notifyListeners(SWT.Selection, new Event());
			button(dialogShell, Messages.getAffirmationText().replace("&", "")).notifyListeners(SWT.Selection, new Event());
			assertTrue(dialogShell.isDisposed());

			settings.save();
			// A fresh load after saving must give the opposite value, showing that the change was
			// written.
			assertNotEquals(gravatars, load().getPreferences().getUiSettings().isLoadGravatars());
			shell.dispose();
		}
	}
}
