/*
 * Loads the history of the blamed file on the process runner and hands the commits, the ref labels
 * and each commit's file name to the UI thread, which stores them and refills the table. The table
 * shows only the commits in the current filter selection. Selecting a row makes that commit the
 * model's log target and remembers the file name to pick. The pick is applied only once the
 * model's commit files belong to that target, so selection and model events both call
 * selectPickedFile.
 */
package bravarix;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.FollowFilter;
import org.eclipse.jgit.revwalk.RenameCallback;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Navigation log: the commits that changed the blamed file, newest first, with the labels of the refs
 * that hold each one's state of the file (BlameModel's ref rows); with Follow Renames also the commits of its earlier
 * names. Selecting one makes it the model's log target, the file under its name there the commit file;
 * the filter shows only the commits of the filter selection.
 */
final class NavigationController {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.navigation");

	private final BlameModel2 model;
	private final BlameOptions options;
	private final ViewOptions session;
	private final ActionContext host;
	/**
	 * The walked commits in walk order, replaced as a whole each time a load finishes.
	 */
	private final List<RevCommit> commits = new ArrayList<>();
	/**
	 * Joined ref texts by commit id; a commit with no entry shows an empty Refs cell.
	 */
	private final Map<GitOid, String> refLabels = new HashMap<>();
	/**
	 * The file's path at each commit, which differs from the current path for commits before a
	 * followed rename.
	 */
	private final Map<GitOid, RepoPath> paths = new HashMap<>();
	/**
	 * Path waiting to be selected among the commit files of the commit picked in the table; set to
	 * null once it is used.
	 */
	@Nullable
	private RepoPath picked;
	private Table table;
	@Nullable
	private MenuContributor menuContributor;
	/**
	 * Key of the last load started; reload returns early on an equal key, and reloadLabels nulls
	 * it so the next reload always runs.
	 */
	@Nullable
	private List<Object> loaded;
	private boolean hasHistory;
	/**
	 * Once set, reload does nothing and results still pending are dropped.
	 */
	private boolean closed;

	NavigationController(@NotNull BlameModel2 model, @NotNull BlameOptions options, @NotNull ViewOptions session, @NotNull EventDispatcher events, @NotNull ActionContext host) {
		this.model = model;
		this.options = options;
		this.session = session;
		this.host = host;
		// Reload returns early when the key is unchanged; the pick is retried because the event
		// may bring the commit files it waits for.
		events.subscribe(types -> {
			reload();
			selectPickedFile();
		}, "model-data-changed");
		// An option change only refilters the loaded commits and starts no load.
		options.addChangeListener(source -> fillTable());
	}

	@NotNull
	public Control createView(@NotNull Composite parent) {
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		for (String title : new String[]{"Commit", "Refs", "Date", "Author", "Message"}) {
			final TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(title);
			// Message gets 300 pixels, Refs 200 and every other column 100.
			column.setWidth(title.equals("Message") ? 300 : title.equals("Refs") ? 200 : 100);
		}
		table.addListener(SWT.Selection, event -> {
			final RevCommit commit = getSelectedCommit();
			final BlameRequest request = model.getBlamePosition();
			if (commit != null && request != null) {
				model.setLogTarget(new FileStateKey(request.getFilePath(), IdConverter.toSha(commit), model.getLogTarget().getState()));
				// picked once the log target is set: setting it first runs the pending results, such as the files of the commit before
				picked = paths.get(IdConverter.toSha(commit));
				selectPickedFile();
			}
		});
		final Menu menu = new Menu(table);
		table.setMenu(menu);
		// The menu is rebuilt each time it opens; the contributor gets the commit id with the
		// file's path at that commit, or the request's target path when no path is known.
		menu.addListener(SWT.Show, event -> {
			for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
				item.dispose();
			}
			final RevCommit commit = getSelectedCommit();
			final BlameRequest request = model.getBlamePosition();
			if (menuContributor != null && commit != null && request != null) {
				menuContributor.fillMenu(new MenuBuilder(false, menu), new KeyedValue(IdConverter.toSha(commit), paths.getOrDefault(IdConverter.toSha(commit), request.getCommitId().getTarget())));
			}
		});
		return table;
	}

	public void setMenuContributor(@NotNull MenuContributor menuContributor) {
		this.menuContributor = menuContributor;
	}

	public void setHasHistory(boolean hasHistory) {
		this.hasHistory = hasHistory;
		if (table != null && !table.isDisposed()) {
			table.setCursor(hasHistory ? table.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
		}
	}

	public void close() {
		closed = true;
	}

	/**
	 * Loads the ref labels again, e.g. after the tag grouping has changed.
	 */
	public void reloadLabels() {
		loaded = null;
		reload();
	}

	@Nullable
	private RevCommit getSelectedCommit() {
		final TableItem[] selection = table.getSelection();
		// Null unless exactly one row is selected; the row data is the RevCommit that fillTable
		// stored.
		return selection.length == 1 ? (RevCommit) selection[0].getData() : null;
	}

	private void reload() {
		final BlameRequest request = model.getBlamePosition();
		if (closed || request == null) {
			return;
		}
		final KeyedValue start = request.getCommitId();
		final GitOid head = model.getHeadRevision();
		final boolean followRenames = model.isFollowRenames();
		// Path, target, head label (or the start key label when there is no head) and the follow
		// flag. Turning Follow Renames on changes only the last element, and that alone makes a
		// new load run.
		final List<Object> key = Arrays.asList(request.getFilePath().getPath(), start.getTarget(), head != null ? head.getLabel() : start.getKey().getLabel(), followRenames);
		if (key.equals(loaded)) {
			return;
		}
		// Stored before the background job starts, so the UI callback can tell by identity whether
		// a later load has replaced this one.
		loaded = key;
		session.getProcessRunner().execute(() -> {
			final List<RevCommit> log = new ArrayList<>();
			final Map<GitOid, String> labels = new HashMap<>();
			final Map<GitOid, RepoPath> names = new HashMap<>();
			try (Repository repository = new FileRepositoryBuilder().findGitDir(request.getFilePath().getPath().toFile()).build();
				 RevWalk walk = new RevWalk(repository)) {
				// the file's names, newest first: a following walk adds each earlier name as it finds the rename
				final List<String> renames = new ArrayList<>(List.of(start.getTarget().getRelativeString()));
				// Built even when renames are not followed; only then is it used as the filter,
				// and only then does its callback add names.
				final FollowFilter follower = FollowFilter.create(renames.get(0), repository.getConfig().get(DiffConfig.KEY));
				follower.setRenameCallback(new RenameCallback() {
					@Override
					public void renamed(DiffEntry entry) {
						renames.add(entry.getOldPath());
					}
				});
				// Without following, PathFilter together with ANY_DIFF keeps only commits that
				// changed the current path.
				walk.setTreeFilter(followRenames ? follower : AndTreeFilter.create(PathFilter.create(renames.get(0)), TreeFilter.ANY_DIFF));
				walk.markStart(walk.parseCommit(IdConverter.toObjectId(head != null ? head : start.getKey())));
				int name = 0;
				for (RevCommit commit : walk) {
					// The rename callback adds older names while the walk runs. If the commit's
					// tree has no file under the current name, the index moves on, but never past
					// the last name: with names [b.txt, a.txt], a commit that has only a.txt is
					// recorded as a.txt.
					while (name + 1 < renames.size() && TreeWalk.forPath(repository, renames.get(name), commit.getTree()) == null) {
						name++;
					}
					log.add(commit);
					names.put(IdConverter.toSha(commit), RepoPath.of(renames.get(name)));
				}
			} catch (IOException e) {
				// The commits collected before the failure are kept, and the label step still
				// runs.
				LOG.error(e.getMessage(), e);
			}
			// the labels of the refs showing each commit's state of the file, tags of one [taggrouping] group as one label
			try (ManagedRepository account = new ManagedRepository(request.getFilePath(), session, session.createSettings(request.getFilePath().getPath(), host))) {
				// Maps each logged commit by id, so labels are built only for commits in the log.
				final Map<GitOid, RevCommit> refHistory = new HashMap<>();
				log.forEach(commit -> refHistory.put(IdConverter.toSha(commit), commit));
				final BlameData2 data = BlameModel.loadBlame(NodeCacheRegistry.getInstance().getCache(account.getRepository().getRepository().getGitDir()), head != null ? head : start.getKey(), request.getMapper(), refHistory, null, account);
				for (GitOid id : refHistory.keySet()) {
					final List<String> texts = new ArrayList<>();
					// Each history item is either a HeadRef, shown by its source, or a BlameItem,
					// shown by its text; the texts are joined with commas.
					for (Object item : (List<?>) BlameModel.buildHistory(id, data.getLeftSnapshot().groupOf(id), data.getRefs(), null, true).first) {
						texts.add(item instanceof HeadRef ? ((HeadRef) item).getSource() : ((BlameItem) item).getText());
					}
					labels.put(id, String.join(", ", texts));
				}
			} catch (CommandException e) {
				LOG.error(e.getMessage(), e);
			}
			UiThread.runLater(() -> {
				// The identity check drops the results of a load that a later reload or
				// reloadLabels has replaced.
				if (closed || key != loaded) {
					return;
				}
				commits.clear();
				commits.addAll(log);
				refLabels.clear();
				refLabels.putAll(labels);
				paths.clear();
				paths.putAll(names);
				fillTable();
			}, table);
		});
	}

	/**
	 * Once the commit files of the picked commit are in, selects the file under its name at that commit.
	 */
	private void selectPickedFile() {
		final List<BlameData> files = model.getCommitFiles();
		final RepoPath path = picked;
		// The commit files count only when the commit target equals the log target; until then
		// picked stays set for a later call.
		if (path == null || files == null || !model.getCommitTarget().equals(model.getLogTarget())) {
			return;
		}
		// Cleared before the search, so a path that is not among the files is not tried again.
		picked = null;
		for (BlameData file : files) {
			if (file.getPath().equals(path)) {
				model.setCommitFile(file);
				return;
			}
		}
	}

	private void fillTable() {
		if (table == null || table.isDisposed()) {
			return;
		}
		final RevisionSet filter = options.getCurrent();
		final Set<String> shown = new HashSet<>();
		// With no filter every commit is shown; otherwise only commits whose id label appears
		// among the filter's revisions.
		if (filter != null) {
			for (Object revision : filter.getItems()) {
				shown.add(((LineRevision) revision).getCommitId().getKey().getLabel());
			}
		}
		final DateFormat dateFormat = session.getContext().getSettings().getDateFormat();
		table.removeAll();
		for (RevCommit commit : commits) {
			final GitOid id = IdConverter.toSha(commit);
			if (filter != null && !shown.contains(id.getLabel())) {
				continue;
			}
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setData(commit);
			item.setText(new String[]{ShortIds.shortId(id), refLabels.getOrDefault(id, ""), dateFormat.format(commit.getAuthorIdent().getWhen()), commit.getAuthorIdent().getName(), commit.getShortMessage()});
		}
	}
}
