/*
 * Tests the search control from TableModel.buildControl. Typed text triggers one delayed search
 * with leading blanks removed, the clear label empties the pattern and searches again, and the
 * down arrow key fires the model's activation listeners. The first test overrides
 * SearchField.update to record the pattern it is asked for instead of searching.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchFieldTest {
	private static Display display;
	private static Shell shell;

	@BeforeAll
	static void start() {
		display = UiThread.createDisplay("SearchFieldTest");
		shell = new Shell(display);
		shell.open();
	}

	@AfterAll
	static void stop() {
		display.dispose();
	}

	/**
	 * Dispatches events until the condition holds or 5 seconds pass; it returns quietly on
	 * timeout.
	 */
	private static void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Monitor2.sleep(0.01);
		}
	}

	/**
	 * Returns the match at 0-based position skip among controls of the type in pre-order, or null;
	 * skip 1 with Label gives the second label.
	 */
	private static <T> T find(Control control, Class<T> type, int skip) {
		List<Control> all = new ArrayList<>();
		collect(control, all);
		for (Control c : all)
			if (type.isInstance(c) && skip-- == 0)
				return type.cast(c);
		return null;
	}

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	@Test
	void typingRunsOneDelayedSearchWithoutLeadingBlanksAndClearEmptiesIt() {
		TableModel model = TableModel.createDefault();
		Control control = model.buildControl("Search", shell);
		List<String> searched = new ArrayList<>();
		SearchField field = new SearchField(model, null) {
			@Override
			public void update(boolean immediate) {
				searched.add(getPattern());
			}

			@Override
			public boolean isDisposed() {
				return control.isDisposed();
			}
		};
		Text text = find(control, Text.class, 0);
		// Two quick edits trigger no search at once; after the delay a single search runs with the
		// last text, leading blank dropped and trailing one kept, so " readme " becomes "readme ".
		text.setText(" rea");
		text.setText(" readme ");
		assertEquals(List.of(), searched);
		pumpUntil(() -> !searched.isEmpty());
		assertEquals(List.of("readme "), searched);

		Label clear = find(control, Label.class, 1);
		// The clear label empties the pattern to null at once, and a second search follows later
		// with a null pattern.
		clear.notifyListeners(SWT.MouseDown, new Event());
		assertNull(field.getPattern());
		pumpUntil(() -> searched.size() > 1);
		assertEquals(2, searched.size());
		assertNull(searched.get(1));
	}

	@Test
	void downKeyRunsTheActivationInsteadOfMovingTheCaret() {
		TableModel model = TableModel.createDefault();
		Control control = model.buildControl("Search", shell);
		Text text = find(control, Text.class, 0);
		List<String> activated = new ArrayList<>();
		model.addActivationListener(() -> activated.add("down"));
		Event event = new Event();
		event.keyCode = SWT.ARROW_DOWN;
		// doit starts true so the test sees the handler set it false, keeping the caret in place;
		// the up arrow afterwards must not activate.
		event.doit = true;
		text.notifyListeners(SWT.KeyDown, event);
		assertEquals(List.of("down"), activated);
		assertEquals(false, event.doit);
		Event up = new Event();
		up.keyCode = SWT.ARROW_UP;
		up.doit = true;
		text.notifyListeners(SWT.KeyDown, up);
		assertEquals(1, activated.size());
	}
}
