/*
 * Builds a table of file path and change kind inside an inline help panel, and refills it from the
 * model passed to setModel. Each row's data is its file object, so a selection maps straight back
 * to that file. The updateDepth counter makes the selection listener ignore the selection changes
 * the code itself makes while refilling.
 */
package bravarix;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Files view: the files changed in the commit selected in the Navigation log. Selecting one
 * makes it the model's commit file.
 */
final class FileContentView implements ArchiveInfo {
	private final BlameModel2 model;
	private final Preferences preferences;
	private final PropertyValue helpLinks;
	private Table table;
	@Nullable
	private List<BlameData> shownFiles;
	private int updateDepth;

	FileContentView(@NotNull BlameModel2 model, @NotNull ColumnStateSource columns, @NotNull Preferences preferences, @NotNull PropertyValue helpLinks) {
		this.model = model;
		this.preferences = preferences;
		this.helpLinks = helpLinks;
	}

	@Override
	public boolean isDisposed() {
		// False before createControl has made the table.
		return table != null && table.isDisposed();
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		final InlineHelpDialog dialog = InlineHelpDialogs.createDialog(parent, "This view shows the files changed in the commit selected in the *Navigation* view.", "q.inlinehelp.filesView.visible",
				preferences, helpLinks);
		table = new Table(dialog.getComposite(), SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		for (String title : new String[]{"File", "Change"}) {
			final TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(title);
			column.setWidth(title.equals("File") ? 400 : 100);
		}
		table.addListener(SWT.Selection, event -> {
			// Skips selections made by setModel, so refilling the table does not write back to the
			// model.
			if (updateDepth > 0) {
				return;
			}
			final TableItem[] selection = table.getSelection();
			// With SWT.SINGLE there is at most one selected item; an empty selection clears the
			// commit file.
			model.setCommitFile(selection.length == 1 ? (BlameData) selection[0].getData() : null);
		});
		final TableGridLayout layout = TableGridLayout.create(dialog.getComposite());
		layout.addGrowColumn();
		layout.addGrowRow();
		layout.place(table, 0, 0);
		return dialog.getControl();
	}

	public void setModel(@NotNull BlameModel2 model) {
		if (isDisposed()) {
			return;
		}
		final List<BlameData> files = model.getCommitFiles();
		final BlameData selected = model.getCommitFile();
		updateDepth++;
		try {
			// Rebuilds the rows only when the file list differs by equals, so a change of the
			// selected file alone keeps the rows.
			if (!Objects.equals(files, shownFiles)) {
				shownFiles = files;
				table.removeAll();
				if (files != null) {
					for (BlameData file : files) {
						final TableItem item = new TableItem(table, SWT.NONE);
						item.setData(file);
						item.setText(new String[]{file.getPath().getRelativeString(), file.getChangeKind().name().toLowerCase()});
					}
				}
			}
			table.deselectAll();
			final TableItem[] items = table.getItems();
			for (int i = 0; i < items.length; i++) {
				// Matches by identity, not equals, so only the exact object the model holds gets
				// selected.
				if (items[i].getData() == selected) {
					table.setSelection(i);
				}
			}
		} finally {
			// Runs even if building the rows throws, so the listener is not left muted.
			updateDepth--;
		}
	}
}
