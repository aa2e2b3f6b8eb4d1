/*
 * Shows one file side by side in two read-only texts: the left side at previousCommit and the
 * right side at commit, both read straight from the Git repository that holds the blame model's
 * file. setSource records the model and its file path, createControl builds the widgets, and only
 * then does showDiff load texts and colour them. showDiff splits both texts into lines and diffs
 * them into sorted JGit edits. It colours changed lines and, when word spans can be computed,
 * changed words. The edits field is shared with the scroll listeners: each scroll of one side runs
 * align, which uses matchingLine over those edits to bring the other side level.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that shows a file at an earlier commit (before, left) and at a commit (after, right) side by side: changed lines
 * coloured, changed words marked within them, and each side scrolled to the lines that match the other's.
 */
public abstract class AbstractDiffPane implements DiffGroup {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.diff");
	/**
	 * Used by showDiff in place of the model's own compare options whenever the model's
	 * isIgnoreWhitespace is set.
	 */
	private static final CompareOptions IGNORE_WHITESPACE = new CompareOptions(WhitespaceMode.IGNORE_ALL, false, false, false, LanguageMode.ALPHANUMERIC, new BlockBuildOptions(false, false));

	private final String title;
	private final String description;
	private final LinkActionFactory linkFactory;
	private final DiffOptions options;
	/**
	 * Kept so that listeners added before createControl can be attached to both sides once the
	 * sides exist.
	 */
	private final List<FocusListener> focusListeners = new ArrayList<>();
	@Nullable
	private BlameModel2 model;
	@Nullable
	private FilePath repository;
	@Nullable
	private StyledText text;
	@Nullable
	private DiffSide left;
	@Nullable
	private DiffSide right;
	@Nullable
	private ScrollSync leftSync;
	/**
	 * Sorted edits of the diff on screen, read by every alignment. While this list is empty,
	 * matchingLine maps each line to itself, so the two sides scroll line for line.
	 */
	private List<Edit> edits = Collections.emptyList();
	@Nullable
	private GitOid oid;

	protected AbstractDiffPane(@NotNull String title, @NotNull ViewStyle style, @NotNull DiffOptions options, @NotNull GravatarImageCache cache,
			@NotNull Context ctx, @NotNull Preferences state, @NotNull PropertyValue hint, @NotNull String description, @NotNull LinkActionFactory linkFactory) {
		this.title = title;
		this.description = description;
		this.linkFactory = linkFactory;
		this.options = options;
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		final SashForm pane = new SashForm(parent, SWT.HORIZONTAL) {
			// the two sides share the width they get: the pane asks for no more than one side
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return text.computeSize(wHint, hHint, changed);
			}
		};
		// Both sides are read-only multi-line texts with their own scroll bars; the flag passed to
		// DiffSide is true only for the left side.
		left = new DiffSide(new StyledText(pane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY), true);
		right = new DiffSide(new StyledText(pane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY), false);
		// The right side's document doubles as the main widget: a non-null text is what the other
		// methods check to know that createControl has run.
		text = right.getDocument();
		// the sides take the font and tab width of the text settings
		options.apply(this);
		// The description is the placeholder text shown until a diff is loaded; showDiff puts it
		// back when it is called without a label.
		text.setToolTipText(title);
		text.setText(description);
		// leftSync is kept in a field so that showDiff and tryNavigate can align the left side
		// after moving the right side by code. Each side's listener aligns the other, and the flag
		// tells matchingLine which half of each edit the scrolled side's lines index.
		leftSync = new ScrollSync(left.getDocument());
		final ScrollSync rightSync = new ScrollSync(text);
		syncScrolling(leftSync, left.getDocument(), rightSync, text, true);
		syncScrolling(rightSync, text, leftSync, left.getDocument(), false);
		// Attaches to both sides the listeners that were registered before the control existed.
		for (FocusListener listener : focusListeners) {
			left.getDocument().addFocusListener(listener);
			text.addFocusListener(listener);
		}
		return pane;
	}

	private void syncScrolling(@NotNull ScrollSync source, @NotNull StyledText from, @NotNull ScrollSync target, @NotNull StyledText to, boolean fromBefore) {
		// Alignment is skipped once the side to be moved is disposed.
		source.addScrollListener(() -> {
			if (!to.isDisposed()) {
				align(from, target, to, fromBefore);
			}
		});
	}

	/**
	 * Scrolls the other side so that the line matching the first whole line of this side stands at the same height.
	 */
	private void align(@NotNull StyledText from, @NotNull ScrollSync target, @NotNull StyledText to, boolean fromBefore) {
		final int line = from.getTopIndex();
		target.scrollToPixel(to.getTopPixel() + to.getLinePixel(matchingLine(edits, line, fromBefore)) - from.getLinePixel(line));
	}

	/**
	 * @return the line of the other side that matches the line: past an edit, shifted by its difference in size
	 */
	static int matchingLine(@NotNull List<Edit> edits, int line, boolean fromBefore) {
		int shift = 0;
		for (Edit edit : edits) {
			final int begin = fromBefore ? edit.getBeginA() : edit.getBeginB();
			final int end = fromBefore ? edit.getEndA() : edit.getEndB();
			final int otherBegin = fromBefore ? edit.getBeginB() : edit.getBeginA();
			final int otherEnd = fromBefore ? edit.getEndB() : edit.getEndA();
			if (line < begin) {
				break;
			}
			if (line < end) {
				return otherBegin + Math.min(line - begin, Math.max(0, otherEnd - otherBegin - 1));
			}
			shift = otherEnd - end;
		}
		return line + shift;
	}

	public abstract void refresh(@NotNull BlameModel2 model);

	/**
	 * Re-runs the subclass's refresh on the model from setSource; it does nothing before a source
	 * is set.
	 */
	public void refresh() {
		if (model != null) {
			refresh(model);
		}
	}

	@Nullable
	protected final BlameModel2 getModel() {
		return model;
	}

	/**
	 * The repository path comes from the model's blame request. A model without a request leaves
	 * it null, and showDiff then shows no file content.
	 */
	protected final void setSource(@NotNull BlameModel2 model) {
		this.model = model;
		final BlameRequest request = model.getBlamePosition();
		repository = request != null ? request.getFilePath() : null;
	}

	protected final void showDiff(@Nullable GitOid labeled, @Nullable OriginCandidate candidate, @Nullable KeyedValue commit, @Nullable KeyedValue previousCommit,
			@Nullable Integer line, boolean loaded, boolean scroll) {
		// The id is stored before the widget check so that getOid follows the latest request even
		// without a live control.
		oid = labeled;
		if (text == null || text.isDisposed()) {
			return;
		}
		// Without loaded data, a commit or a repository, both sides are emptied and the edits are
		// cleared. The right side shows the description only when there is no label.
		if (!loaded || commit == null || repository == null) {
			left.getDocument().setText("");
			text.setText(labeled == null ? description : "");
			edits = Collections.emptyList();
			DiffSide.pair(left, right, edits);
			return;
		}
		// JGit searches upward from the file's path for the Git directory, and the repository is
		// closed after both reads. If a read fails, the error message replaces the right side, and
		// the method returns without computing a diff or colouring anything.
		try (Repository repo = new FileRepositoryBuilder().findGitDir(repository.getPath().toFile()).build()) {
			// With no previous commit the left side stays empty, so the whole right side differs
			// from it.
			left.getDocument().setText(previousCommit != null ? read(repo, previousCommit) : "");
			text.setText(read(repo, commit));
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			text.setText(e.getMessage() != null ? e.getMessage() : "");
			return;
		}
		// Lines are taken back from the widgets, so the edit positions index exactly the lines on
		// screen.
		final List<String> before = lines(left.getDocument().getText());
		final List<String> after = lines(text.getText());
		final CompareOptions compare = model.isIgnoreWhitespace() ? IGNORE_WHITESPACE : model.getOptionsState();
		// matchingLine needs this sorted order, because it stops at the first edit that begins
		// after a line.
		edits = DiffEngine.sortEdits(DiffEngine.diff(before, after, compare.getEquator(), false, true).getEdits());
		DiffSide.pair(left, right, edits);
		final DiffColorSet colors = options.createColorSet(text.getDisplay());
		// Word spans are optional: if computing them throws AlgorithmException, only whole lines
		// are coloured.
		IndexPair<SpanAssigner, SpanAssigner> words = null;
		try {
			words = ModificationsComputer.compute(new SequencePair(before, after), edits, Collections.emptySet(), compare, false, DiffFlags.NONE);
		} catch (AlgorithmException e) {
			LOG.warn(e.getMessage());
		}
		for (Edit edit : edits) {
			mark(left.getDocument(), edit.getBeginA(), edit.getEndA(), edit.getLengthB() == 0 ? colors.deletedColor(false) : colors.changedColor(false), words != null ? words.first : null, colors.changedBaseColor());
			mark(text, edit.getBeginB(), edit.getEndB(), edit.getLengthA() == 0 ? colors.addedColor(false) : colors.changedColor(false), words != null ? words.second : null, colors.changedBaseColor());
		}
		// Scrolling to the line moves the right side by code, so the left side is aligned here
		// explicitly.
		if (scroll && line != null) {
			right.scrollToLine(line);
			align(text, leftSync, left.getDocument(), false);
		}
	}

	/**
	 * Colours the lines from begin to end, then sets the background of each word span. span[0] and
	 * span[1] are a start and end offset within the line. Example: span {4, 9} on a line starting
	 * at offset 120 styles 5 characters from offset 124.
	 */
	private static void mark(@NotNull StyledText side, int begin, int end, @NotNull Color lineColor, @Nullable SpanAssigner words, @NotNull Color wordColor) {
		side.setLineBackground(begin, end - begin, lineColor);
		for (int line = begin; words != null && line < end; line++) {
			for (int[] span : words.getSpans(line)) {
				side.setStyleRange(new StyleRange(side.getOffsetAtLine(line) + span[0], span[1] - span[0], null, wordColor));
			}
		}
	}

	/**
	 * @return the lines of the text, each ended by its line delimiter (a last line without one gets a line feed)
	 */
	@NotNull
	private static List<String> lines(@NotNull String text) {
		// The lookbehind splits after each line feed and keeps it on its line: "a\nb" gives "a\n"
		// and "b", and the last piece then becomes "b\n".
		final List<String> lines = new ArrayList<>(Arrays.asList(text.split("(?<=\n)")));
		// Splitting an empty string yields one empty element; it is dropped here so that empty
		// text has no lines.
		if (text.isEmpty()) {
			lines.clear();
		} else if (!text.endsWith("\n")) {
			lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "\n");
		}
		return lines;
	}

	@NotNull
	private String read(@NotNull Repository repo, @NotNull KeyedValue file) throws IOException {
		try (RevWalk walk = new RevWalk(repo);
			 TreeWalk tree = TreeWalk.forPath(repo, file.getTarget().getRelativeString(), walk.parseCommit(IdConverter.toObjectId(file.getKey())).getTree())) {
			return tree != null ? new String(repo.open(tree.getObjectId(0)).getCachedBytes(Integer.MAX_VALUE), model.getCharset()) : "";
		}
	}

	@Nullable
	public GitOid getOid() {
		return oid;
	}

	/**
	 * Passes on the path set by setSource, which is null before setSource is called.
	 */
	@NotNull
	public LinkAction getLinkAction() {
		return linkFactory.createAction(repository);
	}

	@NotNull
	public DiffGroup getView() {
		return this;
	}

	/**
	 * Reports false before createControl, since no widget exists yet.
	 */
	@Override
	public boolean isDisposed() {
		return text != null && text.isDisposed();
	}

	/**
	 * Applies the settings' font and the options' tab count to the right side, then copies both to
	 * the left side so that the columns line up. It is ignored before createControl.
	 */
	@Override
	public void setModel(@NotNull DiffSettings model) {
		if (text != null) {
			text.setFont(model.createFont(text.getDisplay()));
			left.getDocument().setFont(text.getFont());
			text.setTabs(options.getCount());
			left.getDocument().setTabs(text.getTabs());
		}
	}

	/**
	 * Redraws the whole right side, whatever lineNr is.
	 */
	@Override
	public void redrawLine(int lineNr) {
		if (text != null) {
			text.redraw();
		}
	}

	/**
	 * Line numbers at or past the right side's line count are ignored.
	 */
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

	/**
	 * Stores the listener for a later createControl, and attaches it at once when the sides
	 * already exist.
	 */
	public void addFocusListener(@NotNull FocusListener listener) {
		focusListeners.add(listener);
		if (text != null) {
			left.getDocument().addFocusListener(listener);
			text.addFocusListener(listener);
		}
	}

	public boolean isFocused() {
		return text != null && !text.isDisposed() && (text.isFocusControl() || left.getDocument().isFocusControl());
	}

	/**
	 * Navigation is driven by the right side alone.
	 */
	public boolean hasNext() {
		return right != null && !right.isDisposed() && right.hasNext();
	}

	/**
	 * Returns false without moving when there is nothing to navigate or the right side refuses the
	 * direction.
	 */
	public boolean tryNavigate(int direction) {
		if (!hasNext() || !right.tryNavigate(direction)) {
			return false;
		}
		// the right side scrolls by code, which the scroll synchronisation doesn't hear
		align(text, leftSync, left.getDocument(), false);
		return true;
	}

	public void showMessage(int direction, @NotNull String message) {
		if (right != null && !right.isDisposed()) {
			right.showMessage(direction, message);
		}
	}
}
