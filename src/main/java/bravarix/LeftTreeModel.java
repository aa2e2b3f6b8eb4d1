/*
 * The view is titled "Files". Each refresh takes the model's selected commit file and passes its
 * commit id, key and before-key to showDiff, or nulls when there is no file.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files view: shows the diff of the file selected among the changed files of the blamed commit.
 */
public class LeftTreeModel extends AbstractDiffPane {
	public LeftTreeModel(@NotNull ViewStyle style, @NotNull DiffOptions options, @NotNull GravatarImageCache cache, @NotNull Context ctx,
			@NotNull Preferences state, @NotNull PropertyValue hint, @NotNull LinkActionFactory linkFactory) {
		super("Files", style, options, cache, ctx, state, hint, "This view shows the diff for the selected file of the commit.", linkFactory);
	}

	public void setModel(@NotNull BlameModel2 model) {
		refresh(model);
	}

	@Override
	public void refresh(@NotNull BlameModel2 model) {
		final BlameData file = model.getCommitFile();
		setSource(model);
		// The flag after the before-key is true only for a file that exists and is not binary.
		showDiff(file != null ? file.getCommitId() : null, null, file != null ? file.getKey() : null, file != null ? file.getBeforeKey() : null, null, file != null && !file.isBinary(), false);
	}

	/**
	 * The result is -1 when there is no model, no file list, or the selected file is not in the
	 * list.
	 */
	public int getSelectedIndex() {
		final BlameModel2 model = getModel();
		final List<BlameData> files = model != null ? model.getCommitFiles() : null;
		return files != null ? files.indexOf(model.getCommitFile()) : -1;
	}
}
