package bravarix;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * The page of the low-level properties, one "key=value" line each; they are read at start, so a
 * change asks for a restart.
 */
public final class PropertiesDialog implements PageFactory {
	private final int width;
	final DialogListener2 parentShell;
	private Text text;
	private String loadedText = "";

	public PropertiesDialog(int width, @NotNull DialogListener2 parentShell) {
		this.width = width;
		this.parentShell = parentShell;
	}

	@Override
	public String getTitle() {
		return "Low-level Properties";
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		final Composite panel = ControlFactory.createPanel(parent);
		final Control hint = ControlFactory.createLabel("One property per line, as key=value. Changes take effect after a restart.", panel);
		text = ControlFactory.createMultiLineText(false, true, panel);
		LayoutUtil.setPreferredSize(text, new Point(width, width / 2));
		final TableGridLayout layout = TableGridLayout.create(panel);
		layout.addFillColumn();
		layout.place(hint, layout.addRow(), 0);
		layout.addPixelRow();
		layout.place(text, layout.addFillRow(), 0);
		return panel;
	}

	@Override
	public void configure(@NotNull ButtonGroup buttonGroup) {
	}

	public void loadFrom(@NotNull VmOptions options) {
		final StringBuilder builder = new StringBuilder();
		for (String key : options.getKeys()) {
			builder.append(key).append('=').append(options.get(key)).append('\n');
		}
		loadedText = builder.toString();
		text.setText(loadedText);
	}

	public void saveTo(@NotNull VmOptions options, @NotNull BooleanFlag changes, @NotNull BooleanFlag restart) {
		if (text.getText().replace("\r", "").equals(loadedText)) {
			return;
		}
		final Set<String> keys = new HashSet<>();
		for (String line : text.getText().split("\r?\n")) {
			final int index = line.indexOf('=');
			if (index > 0) {
				final String key = line.substring(0, index).trim();
				keys.add(key);
				options.put(key, line.substring(index + 1).trim());
			}
		}
		for (String key : options.getKeys()) {
			if (!keys.contains(key)) {
				options.remove(key);
			}
		}
		changes.set(options.isModified());
		restart.set(options.isModified());
	}
}
