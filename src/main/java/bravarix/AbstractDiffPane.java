package bravarix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that shows the changes of a file between a commit (after) and an earlier one (before) as a unified diff.
 */
public abstract class AbstractDiffPane implements DiffGroup {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.diff");

	private final String title;
	private final String description;
	private final LinkActionFactory linkFactory;
	private final List<FocusListener> focusListeners = new ArrayList<>();
	@Nullable
	private BlameModel2 model;
	@Nullable
	private FilePath repository;
	@Nullable
	private StyledText text;
	@Nullable
	private GitOid oid;

	protected AbstractDiffPane(@NotNull String title, @NotNull ViewStyle style, @NotNull DiffOptions options, @NotNull GravatarImageCache cache,
			@NotNull Context ctx, @NotNull Preferences state, @NotNull PropertyValue hint, @NotNull String description, @NotNull LinkActionFactory linkFactory) {
		this.title = title;
		this.description = description;
		this.linkFactory = linkFactory;
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		text = new StyledText(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setToolTipText(title);
		text.setText(description);
		for (FocusListener listener : focusListeners) {
			text.addFocusListener(listener);
		}
		return text;
	}

	public abstract void refresh(@NotNull BlameModel2 model);

	public void refresh() {
		if (model != null) {
			refresh(model);
		}
	}

	@Nullable
	protected final BlameModel2 getModel() {
		return model;
	}

	protected final void setSource(@NotNull BlameModel2 model) {
		this.model = model;
		final BlameRequest request = model.getBlamePosition();
		repository = request != null ? request.getFilePath() : null;
	}

	protected final void showDiff(@Nullable GitOid labeled, @Nullable OriginCandidate candidate, @Nullable KeyedValue commit, @Nullable KeyedValue previousCommit,
			@Nullable Integer line, boolean loaded, boolean scroll) {
		oid = labeled;
		if (text == null || text.isDisposed()) {
			return;
		}
		if (!loaded || commit == null || repository == null) {
			text.setText(labeled == null ? description : "");
			return;
		}
		try (Repository repo = new FileRepositoryBuilder().findGitDir(repository.getPath().toFile()).build()) {
			final RawText before = previousCommit != null ? read(repo, previousCommit) : RawText.EMPTY_TEXT;
			final RawText now = read(repo, commit);
			final EditList edits = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM).diff(RawTextComparator.DEFAULT, before, now);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (DiffFormatter formatter = new DiffFormatter(out)) {
				formatter.format(edits, before, now);
			}
			text.setText(out.toString(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			text.setText(e.getMessage() != null ? e.getMessage() : "");
			return;
		}
		if (scroll && line != null) {
			for (int i = 0; i < text.getLineCount(); i++) {
				final String header = text.getLine(i);
				if (header.startsWith("@@ ") && Integer.parseInt(header.replaceFirst("^@@ -\\S+ \\+(\\d+).*$", "$1")) <= line + 1) {
					text.setCaretOffset(text.getOffsetAtLine(i));
					text.setTopIndex(i);
				}
			}
		}
	}

	@NotNull
	private static RawText read(@NotNull Repository repo, @NotNull KeyedValue file) throws IOException {
		try (RevWalk walk = new RevWalk(repo);
			 TreeWalk tree = TreeWalk.forPath(repo, file.getTarget().getRelativeString(), walk.parseCommit(IdConverter.toObjectId(file.getKey())).getTree())) {
			return tree != null ? new RawText(repo.open(tree.getObjectId(0)).getCachedBytes(Integer.MAX_VALUE)) : RawText.EMPTY_TEXT;
		}
	}

	@Nullable
	public GitOid getOid() {
		return oid;
	}

	@NotNull
	public LinkAction getLinkAction() {
		return linkFactory.createAction(repository);
	}

	@NotNull
	public DiffGroup getView() {
		return this;
	}

	@Override
	public boolean isDisposed() {
		return text != null && text.isDisposed();
	}

	@Override
	public void setModel(@NotNull DiffSettings model) {
		if (text != null) {
			text.setFont(model.createFont(text.getDisplay()));
		}
	}

	@Override
	public void redrawLine(int lineNr) {
		if (text != null) {
			text.redraw();
		}
	}

	@Override
	public void selectLine(int lineNr) {
		if (text != null && lineNr < text.getLineCount()) {
			text.setTopIndex(lineNr);
		}
	}

	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	@Nullable
	public TextEditorPane getTextPane() {
		return null;
	}

	@Override
	public void addListener(DiffGroupListener listener) {
	}

	@NotNull
	public List getItems() {
		return new ArrayList();
	}

	public void addFocusListener(@NotNull FocusListener listener) {
		focusListeners.add(listener);
		if (text != null) {
			text.addFocusListener(listener);
		}
	}

	public boolean hasNext() {
		return text != null && !text.isDisposed() && (text.getText().startsWith("@@ ") || text.getText().contains("\n@@ "));
	}

	public boolean tryNavigate(int direction) {
		if (!hasNext()) {
			return false;
		}
		final int count = text.getLineCount();
		for (int i = text.getLineAtOffset(text.getCaretOffset()) + direction; i >= 0 && i < count; i += direction) {
			if (text.getLine(i).startsWith("@@ ")) {
				text.setCaretOffset(text.getOffsetAtLine(i));
				text.setTopIndex(i);
				return true;
			}
		}
		return false;
	}

	public void showMessage(int direction, @NotNull String message) {
		if (text != null && !text.isDisposed()) {
			text.setToolTipText(message);
		}
	}
}
