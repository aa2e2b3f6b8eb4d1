package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Radio buttons of which at most one is selected, wherever they are placed.
 */
public final class RadioGroup {
	private final List<Button> buttons = new ArrayList<>();

	public void add(@NotNull Button button) {
		buttons.add(button);
		button.addListener(SWT.Selection, event -> {
			if (!button.getSelection())
				return;
			for (Button other : buttons)
				if (other != button && !other.isDisposed())
					other.setSelection(false);
		});
		button.addListener(SWT.Dispose, event -> buttons.remove(button));
	}
}
