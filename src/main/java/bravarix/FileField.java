/*
 * Pairs a path editor with a Browse button made under the same parent. create wires the button to
 * open the file chooser, and a chosen file is written into the editor, which then takes the focus.
 * getPath trims the editor text, gives null for empty text, and otherwise returns what
 * PathUtils.parsePathOrNull makes of it.
 */
package bravarix;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.PathUtils;

/**
 * A labelled path field with a button that picks the file in the system's file chooser.
 */
public final class FileField {
	private final LimitedTextEditor editor;
	private final Button browseButton;

	private FileField(@NotNull LimitedTextEditor editor, @NotNull Button browseButton) {
		this.editor = editor;
		this.browseButton = browseButton;
	}

	@NotNull
	public static FileField create(@NotNull String label, @NotNull FileDialogSpec spec, @NotNull DialogListener2 context, @NotNull Composite parent) {
		final LimitedTextEditor editor = LimitedTextEditor.create(label, parent);
		// wide enough for a path
		LayoutUtil.storePreferredSize(editor.getControl(), new Point(300 * ScaleUtil.getDpiFactor(parent), editor.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
		final Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(Messages.getBrowseTooltip());
		// The field exists before the listener is added, so the lambda can call browse on it.
		final FileField field = new FileField(editor, browseButton);
		browseButton.addListener(SWT.Selection, event -> field.browse(spec));
		return field;
	}

	@NotNull
	public LimitedTextEditor getEditor() {
		return editor;
	}

	@NotNull
	public Button getBrowseButton() {
		return browseButton;
	}

	@Nullable
	public Path getPath() {
		final String text = editor.getText2().getText().trim();
		return text.isEmpty() ? null : PathUtils.parsePathOrNull(text);
	}

	public void addTo(@NotNull ButtonGroup group) {
		editor.setContent(group);
		group.addButton(browseButton);
	}

	private void browse(@NotNull FileDialogSpec spec) {
		final FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.OPEN);
		dialog.setText(spec.getTitle().getText());
		// Without patterns the chooser keeps its own default filter.
		if (spec.getFilterExtensions() != null) {
			dialog.setFilterExtensions(spec.getFilterExtensions());
		}
		final Path current = getPath();
		// Preselects the current path so the chooser starts from it.
		if (current != null) {
			dialog.setFileName(current.toString());
		}
		final String selected = dialog.open();
		// A cancelled chooser returns null and leaves the text unchanged.
		if (selected != null) {
			editor.getText2().setText(selected);
			editor.focus();
		}
	}
}
