package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a file chooser shows: the file name patterns it offers (null for all files) and its title.
 */
public final class FileDialogSpec {
	@Nullable
	private final String[] filterExtensions;
	private final TitleText title;

	private FileDialogSpec(@Nullable String[] filterExtensions, @NotNull TitleText title) {
		this.filterExtensions = filterExtensions;
		this.title = title;
	}

	@NotNull
	public static FileDialogSpec create(@Nullable String[] filterExtensions, @NotNull TitleText title, @NotNull String description) {
		return new FileDialogSpec(filterExtensions, title);
	}

	@Nullable
	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	@NotNull
	public TitleText getTitle() {
		return title;
	}
}
