/*
 * Top-level window that owns a BravaRixFrame and a FileSearchPage and keeps its title in step with
 * the frame through blame-position-changed events. createContents builds the frame's contents and
 * the search page, and initShell, createControl and dispose then delegate to that page. openPath
 * turns a file path into a working tree, a repository-relative path and a commit, then asks the
 * frame to open it at a line. openAt skips that lookup because it already has a key. Preference
 * changes reach the frame's navigator while the window's parent composite exists.
 */
package bravarix;

import java.nio.charset.Charset;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.bravarix.AppContext;
import com.miratra.io.PathUtils;

public class BravaRixView extends AppWindow {
    private static final Logger LOG = LoggerFactory.getLogger("bravarix.frame");
    /**
     * Main menu built from the file tree's store and passed to both the frame contents and the
     * search page.
     */
    private final MainMenu cache;
    private final AppContext context;
    private final BravaRixFrame repositoryPanel;

    public BravaRixView(AppContext context, @Nullable Charset encoding) {
        super(context.getMainWindow(), "bravarix");
        this.context = context;
        this.cache = new MainMenu(context.getFileTree().getStore());
        this.repositoryPanel = new BravaRixFrame(context, encoding, this.getActionContext());
        // initialize runs before the subscription and the first refreshHeader. The title is
        // therefore set once the frame exists and again on each blame-position-changed event.
        initialize();
        this.repositoryPanel.getBlameModel().getEventBus().subscribe(set -> this.refreshHeader(), "blame-position-changed");
        refreshHeader();
    }

    @Override
    protected final void initShell(@NotNull Shell shell) {
        this.contentBuilder.attach(this);
    }

    @Override
    protected final Control createControl(@NotNull Shell shell) {
        return this.contentBuilder.createControl(shell);
    }

    @Override
    protected void deactivate() {
        super.deactivate();
        this.repositoryPanel.updateRegistrationReminder(false);
    }

    @Override
    protected final void dispose() {
        this.contentBuilder.release();
        this.repositoryPanel.dispose();
        super.dispose();
    }

    /**
     * Assigned only in createContents. initShell, createControl and dispose dereference it, so
     * createContents must have run before them.
     */
    private FileSearchPage contentBuilder;

    @Override
    @NotNull
    protected final Composite createContents(@NotNull Composite parent) {
        FrameServices builder = new FrameServices(this, this.context.getStorage(), this.context.getActions(), this.context.getProcessRunner());
        SectionLayout store = this.context.getFileTree();
        Composite solutionControl = this.repositoryPanel.createContents(parent, builder, this.cache, store);
        this.contentBuilder = new FileSearchPage(builder, this.cache, store, this, this.context);
        this.contentBuilder.initialize();
        // Reapplies the text settings to the navigator on a preferences change, but not once the
        // blame or origin view is disposed.
        ModelEventListener listener = set -> {
            if (set.contains("settings.preferences")) {
                if (getPanel().getBlameView().isDisposed() || getPanel().getOriginView().isDisposed()) {
                    return;
                }
                this.repositoryPanel.getNavigator().apply(context.getTextSettings());
            }
        };
        ApplicationSettings.TRACKER.subscribe(listener, "settings.preferences");
        // Unsubscribes when the parent is disposed, so the global tracker stops calling this
        // listener after the contents are gone.
        parent.addDisposeListener(event -> ApplicationSettings.TRACKER.unsubscribe(listener));
        return solutionControl;
    }

    public void openPath(@NotNull
                         Path path, @Nullable String target, @Nullable Integer lineNumber) {
        // The work is deferred to the UI thread, and the path must be absolute or the assertion
        // fails.
        UiThread.runLater(() -> {
            Assertions.assertTrue(path.isAbsolute());
            Path root = RepositoryHandle.findWorkingTree(path, Environment.fs);
            // A path outside any Git working tree shows a dialog and opens nothing.
            if (root == null) {
                Dialogs.showAsyncNamed(
                        "dgOpenCouldNotDetermineRepositoryRoot",
                        "Open",
                        "Could not determine repository root for '" + PathUtils.absolutePathString(path) + "'",
                        "Did you possibly select a file which is not part of a Git repository?",
                        false,
                        this.getActionContext());
                return;
            }
            RepoPath paths = (RepoPath) Assertions.check(RepoPathResolver.relativize(root, path));
            FilePath filePath = new FilePath(root);
            GitOid resolved;
            // The repository is opened only to resolve the commit, and try-with-resources closes
            // it before the frame opens the file.
            try (ManagedRepository managedRepository = new ManagedRepository(filePath, this.context.getStorage(), TreeFilterPolicy.NONE)) {
                GitOid oid;
                try {
                    RepositoryHandle repo = managedRepository.getRepository();
                    oid = null;
                    // An unknown or ambiguous target is logged, and the code falls back to HEAD. A
                    // null target goes straight to requireHead.
                    if (target != null) {
                        oid = repo.resolve(target);
                        if (oid == null) {
                            LOG.warn("Commit '" + target + "' does not exist or is ambiguous.");
                        }
                    }
                    if (oid == null) {
                        oid = repo.requireHead();
                    }
                } catch (CommandException e) {
                    LOG.error(e.getMessage(), e);
                    ErrorReporter.showError(e, false, this.getActionContext());
                    return;
                }
                resolved = oid;
            }
            this.repositoryPanel.openFile(root, paths, resolved, lineNumber);
        });
    }

    public void openAt(@NotNull
                       Path workingTree, @NotNull
                       KeyedValue landmark, @Nullable Integer line) {
        // No repository lookup happens here: the landmark's target and key take the places of the
        // relative path and the commit.
        UiThread.runLater(() -> {
            this.repositoryPanel.openFile(workingTree, landmark.getTarget(), landmark.getKey(), line);
        });
    }

    BlameModel2 getModel() {
        return this.repositoryPanel.getBlameModel();
    }

    public BravaRixFrame getPanel() {
        return this.repositoryPanel;
    }

    private void refreshHeader() {
        this.setTitle(this.repositoryPanel.getTitle(false));
    }
}
