package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;

class KeyboardShortcutsPageTest {
	@TempDir
	Path dir;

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

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	@Test
	void assignedShortcutIsSavedWhenThePageIsSaved() {
		Display display = UiThread.createDisplay("KeyboardShortcutsPageTest");
		try {
			Shell shell = new Shell(display);
			ApplicationSettings settings = load();
			ShortcutRegistry registry = new ShortcutRegistry(settings);
			KeyboardShortcutsPage page = new KeyboardShortcutsPage(registry.getAssignments(), registry.getResolver(),
					registry.getSaver(), new ShellTracker().bindShell(shell));
			page.createControl(shell);
			shell.open();

			List<Control> controls = new ArrayList<>();
			collect(shell, controls);
			Table table = (Table) controls.stream().filter(c -> c instanceof Table).findFirst().orElseThrow();
			int index = -1;
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText(0).equals(BaseMenu.PREFERENCES.getValue()))
					index = i;
			assertTrue(index >= 0);
			table.setSelection(index);
			table.notifyListeners(SWT.Selection, new Event());

			Text shortcut = (Text) controls.stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0).findFirst().orElseThrow();
			Event key = new Event();
			key.keyCode = SWT.F12;
			key.stateMask = SWT.CTRL | SWT.ALT | SWT.SHIFT;
			shortcut.notifyListeners(SWT.KeyDown, key);
			Button assign = (Button) controls.stream().filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals("Assign")).findFirst().orElseThrow();
			assign.notifyListeners(SWT.Selection, new Event());

			page.dispose();
			settings.save();
			Descriptor stroke = Descriptor.of(SWT.CTRL | SWT.ALT | SWT.SHIFT, SWT.F12);
			assertEquals(stroke, new ShortcutRegistry(load()).getSaver().getKeyStroke(BaseMenu.PREFERENCES));
		} finally {
			display.dispose();
		}
	}
}
