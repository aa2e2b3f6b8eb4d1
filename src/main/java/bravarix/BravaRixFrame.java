/*
 * Builds and drives a window that shows a file's blame, the history of the selected line, origin
 * candidates, a navigation log and file lists, all fed from one BlameModel2. The constructor loads
 * the stored app options into the model and creates the helpers that need no widgets.
 * createContents then builds the SWT widgets, the updaters and the event subscriptions, and it
 * must run before the layout and highlight setters, dispose or any view refresh. Model events pass
 * through the shared EventDispatcher into updateViews, which pushes the model into the views that
 * the current ViewMode selects. openFile turns a repository revision into a BlameRequest and hands
 * it to the model on the UI thread.
 */
package bravarix;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BravaRixFrame implements LayoutOrientation {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.frame");
	/**
	 * Shared by the model, navigation, updaters and panel aligner; every model and frame event
	 * named in this class passes through this one dispatcher.
	 */
	final EventDispatcher events;
	final ViewOptions session;
	final ActionContext host;
	private final BlameOptions blameOptions;
	private final NavigationController navigation;
	private final NavigationHistory logController;
	private final FileContentView fileContent;
	private final OriginCandidatesView originContent;
	private final ViewFactory lineMapping;
	private final NotificationTarget preferences;
	private final BlameComputation blameComputation;
	private final OriginComputation originComputation;
	/**
	 * The single model that every view reads from and that the setters, link handlers and openFile
	 * write to; updateViews reads its ViewMode to decide which views to refresh.
	 */
	final BlameModel2 blameModel;
	private final PanelAligner panelAligner;
	/**
	 * One cache instance handed to the model, the navigation history, both computations and both
	 * side panes.
	 */
	private final BlameCache registry;
	private final ViewStyle viewStyle;
	/**
	 * This field and the widget, updater and painter fields below stay null until createContents
	 * assigns them.
	 */
	private BlameColors blameColors;
	private BlameView blameView;
	private BlameView2 lineView;
	private BlameView3 originView;
	private SashPane frameSplit;
	private SashPane blameSplit;
	/**
	 * These three toggles start from AppOptions in the constructor, and each setter writes its new
	 * value back to AppOptions.
	 */
	private boolean showLineNumbers;
	private boolean highlightBlame;
	private boolean highlightOrigin;
	private SplitPane splitPane;
	private Composite contentComposite;
	private OriginComparePane originsView;
	LeftTreeModel filesView;
	/**
	 * Nesting counter that updateViews raises while it pushes the model into the views. The line
	 * listener and the data-change subscription skip their work while it is above zero, so
	 * callbacks fired during an update neither start another update nor sync the selection early.
	 */
	private int updateDepth;
	private BlameUpdater blameUpdater;
	private OriginUpdater originUpdater;
	private OriginUpdater2 originUpdater2;
	private FilesUpdater filesUpdater;
	private CompareContentUpdater compareUpdater;
	private BlameOriginSwitcher originSwitcher;
	private CellRenderer goDeeperCell;
	private LayoutController layoutController;
	private CellPainter cellPainter;
	private TabContainer tabFolder;
	private TabHandle navigationItem;
	private DiffColorSet diffColorSet;
	/**
	 * Set at the end of dispose; updateViews and onOriginProgress return early once it is true.
	 */
	private boolean disposed;
	private DiffPanelGroup navigator;
	private Font monoFont;
	/**
	 * Last repository passed to openFile; while it is null, createDetectionRegistry returns null.
	 */
	private Path repositoryLocation;

	/**
	 * Sets up only the model, the options and the helpers that need no widgets; no SWT control
	 * exists until createContents runs.
	 */
	public BravaRixFrame(@NotNull final ViewOptions session, @Nullable final Charset charset, @NotNull final ActionContext host) {
		events = new EventDispatcher();
		registry = new BlameCache();
		Assertions.check(session.getViewManager().getLicenseStore().getLicense());

		this.session = session;
		this.host = host;

		final AppOptions appOptions = session.getAppOptions();
		showLineNumbers = appOptions.getShowLineNumbers();
		highlightBlame = appOptions.getHighlightBlameChanges();
		highlightOrigin = appOptions.getHighlightOriginChanges();

		viewStyle = new ViewStyle();
		viewStyle.setColorScheme(ViewStyles.DEFAULT);
		viewStyle.setDark(false);

		final Context context = session.getContext();
		blameModel = new BlameModel2(registry, events, context, viewStyle);
		// Charset precedence: the explicit argument first, then the app option charset but only
		// when an encoding is configured, otherwise null.
		blameModel.setCharset(charset != null ? charset : appOptions.getEncoding() != null ? appOptions.getCharset() : null);
		blameModel.setPreferSimpleBlame(appOptions.getPreferSimpleBlamePerspective());
		blameModel.setDetailsVisible(appOptions.getLineHistoryVisible());
		// The simple-blame preference picks the starting perspective: blame when it is set,
		// blameOrigin otherwise.
		blameModel.setView(appOptions.getPreferSimpleBlamePerspective() ? ViewMode.blame : ViewMode.blameOrigin);
		lineMapping = new ViewFactory();
		preferences = session.getNotifications().getTarget("bravarix");
		final CacheGuard cacheGuard = CacheGuard.of(session);
		blameOptions = new BlameOptions(appOptions);
		navigation = new NavigationController(blameModel, blameOptions, session, events, host);
		logController = new NavigationHistory(blameModel, registry, context);
		fileContent = new FileContentView(blameModel, session.getDocumentView().getLayout(), session.getHelpSettings(), session.getHelpLinks());
		originContent = new OriginCandidatesView(blameModel, session.getDocumentView().getLayout(), session.getHelpSettings(), session.getHelpLinks());
		cacheGuard.setEnabled(true);
		final GravatarImageCache imageCache = session.getImageCache();
		// Created before the two computations because both take the aligner; createLayoutTracker
		// also subscribes it to frame-layout-changed.
		panelAligner = createLayoutTracker();
		blameComputation = new BlameComputation(blameModel, imageCache, context, panelAligner, registry);
		originComputation = new OriginComputation(blameModel, imageCache, context, panelAligner, registry);
		blameModel.setFollowRenames(appOptions.getFollowRenames());
		blameModel.setIgnoreWhitespace(appOptions.getIgnoreWhitespaceOnlyChanges());
		blameModel.setExtendLineToBlock(appOptions.getExtendLineToBlock());
		blameModel.setOptimizeCreationOrigins(appOptions.getOptimizeCreationOrigins());
	}

	@Override
	public boolean isHorizontalLayout() {
		// Reads the sash orientation directly, so it needs frameSplit from createContents.
		return frameSplit.getOrientation() == SWT.HORIZONTAL;
	}

	@NotNull
	public EventDispatcher getEvents() {
		return events;
	}

	public void setHorizontalLayout(final boolean horizontal) {
		// Returns without persisting or firing when nothing changes, so frame-layout-changed,
		// which realigns the panels through the subscription made in createLayoutTracker, fires
		// only on a real switch.
		if (horizontal == isHorizontalLayout())
			return;
		frameSplit.setOrientation(horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
		session.getLayoutSettings().setHorizontalLayout(horizontal);
		events.fire("frame-layout-changed");
	}

	public boolean isShowLineNumbers() {
		return showLineNumbers;
	}

	public void setShowLineNumbers(final boolean showLineNumbers) {
		// A call with the same value returns early, so neither the options nor the listeners see a
		// redundant change; the two highlight setters below follow the same pattern.
		if (this.showLineNumbers == showLineNumbers)
			return;
		this.showLineNumbers = showLineNumbers;
		session.getAppOptions().setShowLineNumbers(showLineNumbers);
		// Enabling the navigator follows the line-number toggle.
		navigator.setEnabled(showLineNumbers);
		events.fire("show-line-numbers");
	}

	public boolean isHighlightBlame() {
		return highlightBlame;
	}

	public void setHighlightBlame(final boolean highlightBlame) {
		if (this.highlightBlame == highlightBlame) {
			return;
		}
		this.highlightBlame = highlightBlame;
		session.getAppOptions().setHighlightBlameChanges(highlightBlame);
		blameView.setShowModified(highlightBlame);
		events.fire("highlight-blame-changes");
	}

	public boolean isHighlightOrigin() {
		return highlightOrigin;
	}

	public void setHighlightOrigin(final boolean highlightOrigin) {
		if (this.highlightOrigin == highlightOrigin) {
			return;
		}
		this.highlightOrigin = highlightOrigin;
		session.getAppOptions().setHighlightOriginChanges(highlightOrigin);
		originView.setHighlightChanges(highlightOrigin);
		events.fire("highlight-origin-changes");
	}

	public void updateRegistrationReminder(final boolean update) {
		// Refreshes the blame view on every call. With update true that is all it does; otherwise
		// it posts a RegistrationReminder notification when the license store reports that a
		// license is needed.
		blameView.refreshView();
		if (update) {
			return;
		}
		if (session.getViewManager().getLicenseStore().needsLicense()) {
			final NotificationItem item = new RegistrationReminder(this, "registration-reminder", null, "Register BravaRix " + BuildInfo.getInstance().getReleaseVersion() + " now!", NotificationType.INFO, preferences, true,
					session.getNotifications());
			session.getNotifications().handle(item);
		}
	}

	public final void dispose() {
		// Cancels the running updaters before the painter, navigation, preferences and font are
		// released. The font was created from the display in createContents, and SWT fonts created
		// that way must be disposed explicitly.
		clearViews();
		cellPainter.dispose();
		navigation.close();
		preferences.save();
		navigator.refresh();
		monoFont.dispose();
		disposed = true;
	}

	/**
	 * Builds the whole widget tree under a root panel and returns it. The steps run in order: the
	 * split panes and sashes with weights restored from the layout settings, the three text views
	 * inside inline help dialogs, the sidebar panes and navigation tab, the grid layouts, then the
	 * layout controller and updaters that need those widgets, and finally the event subscriptions
	 * and a first refresh.
	 */
	public final Composite createContents(@NotNull final Composite parent, @Nullable final Action start, @NotNull final BaseMenu contextMenu, @NotNull final SectionLayout layout) {
		final Composite rootArea = ControlFactory.createPanel(parent);
		contentComposite = ControlFactory.createPanel(rootArea);
		rootArea.setLayout(new SingleControlLayout(contentComposite));
		splitPane = ControlFactory.createSplitPane(contentComposite);
		splitPane.setRatio(session.getLayoutSettings().getTextSplitResizeWeight());
		// Saves the ratio back when the pane is disposed, so the next frame starts with the last
		// split; the frameSplit listener below does the same for the main weight.
		splitPane.addDisposeListener(e -> session.getLayoutSettings().setTextSplitResizeWeight(splitPane.getRatio()));
		final SashPane splitFrame = new SashPane(splitPane, SWT.SMOOTH | SWT.HORIZONTAL);
		splitFrame.setWeight(0.5);
		LayoutUtil.setPreferredSize(splitFrame, new org.eclipse.swt.graphics.Point(100, 200));
		final FocusNotifiable sidebar = new FocusNotifiable(splitPane);
		LayoutUtil.setPreferredSize(sidebar, new org.eclipse.swt.graphics.Point(100, 200));
		// The stored orientation sets the initial sash direction; setHorizontalLayout changes it
		// later.
		frameSplit = new SashPane(sidebar, (session.getLayoutSettings().isHorizontalLayout() ? SWT.HORIZONTAL : SWT.VERTICAL) | SWT.SMOOTH);
		frameSplit.setWeight(session.getLayoutSettings().getMainSplitResizeWeight());
		frameSplit.addDisposeListener(e -> {
			final double sashWeight = frameSplit.getWeight();
			session.getLayoutSettings().setMainSplitResizeWeight(sashWeight);
		});
		blameSplit = new SashPane(frameSplit, SWT.SMOOTH | SWT.VERTICAL);
		blameSplit.setWeight(0.8);
		// The blame colors, the diff color set and the mono font created here are shared by all
		// three text views.
		blameColors = createColors((ConflictTheme) session.getTextSettings().getColors().get(), parent);
		diffColorSet = session.getColorSets().createColorSet(parent.getDisplay());
		monoFont = session.getTextSettings().getFont().createFont(rootArea.getDisplay());
		final Preferences help1 = session.getHelpSettings();
		// Each text view is created inside the composite of an InlineHelpDialog placed in a split;
		// the help texts come from the static getters below.
		final InlineHelpDialog dialog2 = InlineHelpDialogs.createDialog(blameSplit, getBlameHelp(), "q.inlinehelp.blameView.visible", help1, session.getHelpLinks());
		blameView = BlameView.create(dialog2.getComposite(), blameColors, blameOptions, session.getContext(), diffColorSet);
		blameView.setSelectionMode(SelectionMode.NONE);
		blameView.setFont(monoFont);
		blameView.setColumnsVisible(showLineNumbers);
		blameView.setShowModified(highlightBlame);
		blameView.setSyntaxSettings(session.getTextSettings().getSyntaxHighlighting());
		// Clicking a link in the blame view or the line view moves the model's blame position
		// through createSelectionSync.
		blameView.setHyperlinkHandler(createSelectionSync(blameModel));
		final ContextMenuBuilder menu1 = createContextMenu();
		blameView.attachMenu(menu1);
		blameView.setContextMenu(menu1);
		blameView.setTooltipEnabled(false);
		final InlineHelpDialog dialog3 = InlineHelpDialogs.createDialog(blameSplit, getLineHistoryHelp(), "q.inlinehelp.lineHistoryView.visible", help1, session.getHelpLinks());
		lineView = BlameView2.create(dialog3.getComposite(), blameColors, diffColorSet);
		lineView.setSelectionMode(SelectionMode.NONE);
		lineView.setFont(monoFont);
		lineView.setLinkHandler(createSelectionSync(blameModel));
		lineView.setInteractive(false);
		// The line history panel starts hidden unless the model's details flag is set.
		dialog3.getControl().setVisible(blameModel.isDetailsVisible());
		final InlineHelpDialog dialog4 = InlineHelpDialogs.createDialog(frameSplit, getOriginHelp(), "q.inlinehelp.originView.visible", help1, session.getHelpLinks());
		originView = new BlameView3(dialog4.getComposite(), blameColors, diffColorSet);
		originView.setSelectionMode(SelectionMode.NONE);
		originView.setFont(monoFont);
		originView.setAutoScroll(showLineNumbers);
		originView.setHighlightChanges(highlightOrigin);
		originsView = new OriginComparePane(viewStyle, session.getColorSets(), session.getImageCache(), session.getContext(), help1, session.getHelpLinks(), registry);
		final Control originsControl = originsView.createControl(sidebar);
		filesView = new LeftTreeModel(viewStyle, session.getColorSets(), session.getImageCache(), session.getContext(), help1, session.getHelpLinks(), registry);
		final Composite logComposite = ControlFactory.createPanel(sidebar);
		final Control logControl = filesView.createControl(logComposite);
		navigator = new DiffPanelGroup(this, session);
		// One diff panel supplies controls for two places: its left control sits next to the blame
		// info and its right control next to the origin computation.
		final SideBySideDiffPanel diff = new SideBySideDiffPanel(start, contextMenu, layout, blameView, originView, logController);
		tabFolder = TabContainer.create(splitFrame);
		navigationItem = tabFolder.addTab("Navigation");
		final InlineHelpDialog dialog5 = InlineHelpDialogs.createDialog(navigationItem.getComposite(), getLogHelp(), "q.inlinehelp.navigationTab.visible", help1, session.getHelpLinks());
		final TableGridLayout l1 = TableGridLayout.create(dialog5.getComposite());
		l1.addGrowColumn();
		l1.addGrowRow();
		l1.place(navigation.createView(dialog5.getComposite()), 0, 0);
		LayoutUtil.setPreferredSize(dialog5.getControl(), new org.eclipse.swt.graphics.Point(200, 150));
		navigation.setMenuContributor(createToolbarHandler());
		final FocusNotifiable extras = new FocusNotifiable(splitFrame);
		final Control fileControl = fileContent.createControl(extras);
		final Control candidatesControl = originContent.createControl(extras);
		LayoutUtil.setPreferredSize(extras, new org.eclipse.swt.graphics.Point(200, 150));
		final TableGridLayout l2 = TableGridLayout.create(dialog2.getComposite());
		l2.addPixelColumn();
		l2.addGrowColumn();
		l2.addFillColumn();
		l2.addPixelColumn2();
		l2.addColumn();
		final int r5 = l2.addFillRow();
		final Composite info = blameComputation.createControl(dialog2.getComposite());
		l2.place(info, r5, 1);
		l2.place(diff.createLeftControl(dialog2.getComposite()), r5, 2);
		final GoDeeperAction goDeeper = new GoDeeperAction(blameModel);
		l2.addPixelRow();
		l2.place(blameView.getControl(), l2.addGrowRow(), 0, 1, 3);
		goDeeperCell = createGoDeeperAction(goDeeper, dialog2.getComposite());
		l2.place(goDeeperCell.getControl(), 0, 4, 3, 1, true, true, true, true);
		LayoutUtil.setPreferredSize(dialog2.getControl(), new org.eclipse.swt.graphics.Point(200, 100));
		final TableGridLayout l3 = TableGridLayout.create(dialog3.getComposite());
		l3.addPixelColumn();
		l3.addGrowColumn();
		final StyledText history = DetailPanel.createTextView(dialog3.getComposite());
		final RichTextBuilder builder = new RichTextBuilder();
		builder.appendBoldText("Line History");
		builder.applyTo(history);
		l3.place(history, l3.addRow(), 1);
		l3.addPixelRow();
		l3.place(lineView.getControl(), l3.addGrowRow(), 0, 1, 2);
		LayoutUtil.setPreferredSize(dialog3.getControl(), new org.eclipse.swt.graphics.Point(100, 100));
		final TableGridLayout l4 = TableGridLayout.create(dialog4.getComposite());
		l4.addGrowColumn();
		l4.addFillColumn();
		l4.place(originComputation.createControl(dialog4.getComposite()), l4.addFillRow(), 0);
		l4.place(diff.createRightControl(dialog4.getComposite()), l4.lastRowIndex(), 1);
		l4.addPixelRow();
		l4.place(originView.getControl(), l4.addGrowRow(), 0, 1, 2);
		LayoutUtil.setPreferredSize(dialog4.getControl(), new org.eclipse.swt.graphics.Point(200, 100));
		final TableGridLayout l5 = TableGridLayout.create(logComposite);
		l5.addGrowColumn();
		l5.addColumn();
		l5.place(logControl, l5.addGrowRow(), 0, true, true, true, true);
		final CellRenderer p1 = createBlameAction(logComposite);
		l5.place(p1.getControl(), l5.lastRowIndex(), 1, true, true, true, true);
		final TableGridLayout layout1 = TableGridLayout.create(contentComposite);
		layout1.addGrowColumn();
		// On Mac an extra pixel row comes before the split pane's row.
		if (Platform2.isMac()) {
			layout1.addPixelRow();
		}
		layout1.place(splitPane, layout1.addGrowRow(), 0);
		// the notices sit over the split pane's bottom right corner, so they are above it
		final Control notices = session.getNotifications().createPanel(preferences, contentComposite);
		notices.moveAbove(splitPane);
		// Placed in the same row as the split pane rather than in a row of its own.
		layout1.place(notices, layout1.lastRowIndex(), 0, false, false, true, true);
		layout1.place(lineMapping.create(contentComposite), layout1.addRow(), 0);
		cellPainter = new CellPainter(goDeeper, rootArea, blameView.getLineSource(), blameColors, session.getContext().getSettings().getDateFormat(), session.getColorSets().createColorSet(parent.getDisplay()), monoFont);
		// A selection change in the blame view pushes the selected line into the model. While
		// updateViews runs, the change is ignored, because updateViews calls syncSelection itself
		// once the batch ends.
		blameView.addLineListener((line, index, state) -> {
			if (updateDepth > 0)
				return;
			syncSelection();
		});
		// Needs every pane and control created above, so it comes after all the layouts.
		layoutController = new LayoutController(blameModel, navigation, blameView, lineView, originView, filesView, originsView, originContent, splitFrame, frameSplit, blameSplit, extras, fileControl,
				candidatesControl, sidebar, logComposite, originsControl, dialog4, cellPainter, navigator);
		final ProcessRunner runner = session.getProcessRunner();
		// All five updaters share the session's process runner, and clearViews cancels each of
		// them.
		blameUpdater = new BlameUpdater(blameModel, session, runner, blameView, events, registry, session.getNotifications(), preferences, host);
		originUpdater = new OriginUpdater(blameModel, session, runner, originContent, host);
		originUpdater2 = new OriginUpdater2(blameModel, session, runner, originView, host);
		filesUpdater = new FilesUpdater(blameModel, session, runner, fileContent, host);
		compareUpdater = new CompareContentUpdater(blameModel, session, runner, originView, host);
		originSwitcher = new BlameOriginSwitcher();
		// Data and option changes rerun updateViews unless an update is already in progress, which
		// stops recursion from events fired during the batch.
		events.subscribe(type -> {
			if (updateDepth > 0) {
				return;
			}
			updateViews(false);
		}, "model-data-changed", "model-options-changed");
		// A perspective switch also reruns the layout, through refresh.
		events.subscribe(type -> refresh(), "model-view-changed");
		events.subscribe(type -> updateBlameTitle(blameModel), "model-data-changed", "model-view-changed");
		events.subscribe(type -> onOriginProgress(), "model-origin-progress-changed");
		events.subscribe(type -> updateNavigationTitle(), "blame-progress-changed");
		// First fill of the views and the layout before the root is returned.
		refresh();
		return rootArea;
	}

	public final ActionContext getHost() {
		return host;
	}

	/**
	 * Must be called on the UI thread. The repository stays open only long enough to resolve the
	 * revision and build the BlameRequest; try-with-resources closes it before the model is
	 * touched.
	 */
	public void openFile(@NotNull final Path repositoryLocation, @NotNull final RepoPath path, @Nullable final GitOid version, @Nullable final Integer line) {
		UiThread.assertUiThread();
		final FilePath filePath = new FilePath(repositoryLocation);
		final GitOid revision;
		final BlameRequest request;
		try (final ManagedRepository account = new ManagedRepository(filePath, session, session.createSettings(filePath.getPath(), host))) {
			try {
				final RepositoryHandle repository = account.getRepository();
				NodeCacheRegistry.getInstance().getCache(repository.getRepository().getGitDir());
				// With no version given, the repository's HEAD is used.
				revision = version != null ? version : repository.requireHead();
				request = BlameGenerator.createBlame(filePath, new KeyedValue(revision, path), null, account.getRepository().getRepository());
			} catch (final CommandException e) {
				// On failure the error is logged and shown, and the model keeps the file it
				// already had.
				LOG.error(e.getMessage(), e);
				ErrorReporter.showError(e, false, host);
				return;
			}
		}
		// The detection registry is rebuilt only when a different repository is opened; opening
		// another file from the same repository keeps the existing registration.
		if (!repositoryLocation.equals(this.repositoryLocation)) {
			this.repositoryLocation = repositoryLocation;
			final DetectionRegistry detection = createDetectionRegistry();
			TagGroupingDetector.register(detection, TagGroupingDetector.createCallback(session.getNotifications(), preferences, TagGroupingLabels.getViewLabel(), detection));
		}
		// Deferred to a later UI run against contentComposite, where running updaters are
		// cancelled before the revision and position are set; a null line passes true as the third
		// argument.
		UiThread.runLater(() -> {
			clearViews();
			blameModel.setRevision(revision);
			blameModel.setBlamePosition(request, line, line == null, true);
		}, this.contentComposite);
	}

	/**
	 * Returns null before the first openFile; otherwise it builds a registry for the current
	 * repository whose callback reloads the navigation labels.
	 */
	@Nullable
	public DetectionRegistry createDetectionRegistry() {
		return repositoryLocation != null ? new RepoDetectionRegistry(session, repositoryLocation, session.createSettings(repositoryLocation, host), host, session.getProcessRunner(), navigation::reloadLabels) : null;
	}

	public BlameModel2 getBlameModel() {
		return blameModel;
	}

	public BlameView getBlameView() {
		return blameView;
	}

	public BlameView3 getOriginView() {
		return originView;
	}

	public NavigationHistory getLogView() {
		return logController;
	}

	public OriginComparePane getOriginsView() {
		return originsView;
	}

	public LeftTreeModel getFilesView() {
		return filesView;
	}

	/**
	 * Title for the model's current blame position; see buildTitle.
	 */
	public final String getTitle(final boolean simple) {
		return buildTitle(simple, blameModel.getBlamePosition());
	}

	/**
	 * With a request, the title starts "[<origin name>] <short commit id> - ", followed by the
	 * product name, and simple mode stops there. Otherwise it appends the release version, then "
	 * (UNREGISTERED)" when a license is needed, then a preview note with the expiry date when the
	 * build has one and the hideBetaExpirationDate setting is false.
	 */
	protected String buildTitle(final boolean simple, @Nullable final BlameRequest request) {
		final StringBuilder sb = new StringBuilder();
		if (request != null) {
			final BlameRequestInfo commit = request.getInfo();
			sb.append("[").append(commit.getOrigin().getName()).append("] ").append(commit.getCommit().getShortId()).append(" - ");
		}

		sb.append(UserIdentity.getProductName());
		if (simple) {
			return sb.toString();
		}

		sb.append(" ").append(BuildInfo.getInstance().getReleaseVersion());
		final BuildInfo build = BuildInfo.getInstance();
		if (session.getViewManager().getLicenseStore().needsLicense()) {
			sb.append(" (UNREGISTERED)");
		}

		final boolean hidePreview = Settings.getBoolean("hideBetaExpirationDate", false);
		final Date date = build.getExpiryDate();
		if (date != null && !hidePreview) {
			sb.append(" Preview (expires on ");
			// The pattern "MMMM d" in the US locale gives the full month name and the day, with no
			// year.
			final SimpleDateFormat format = new SimpleDateFormat("MMMM d", Locale.US);
			sb.append(format.format(date));
			sb.append(")");
		}

		return sb.toString();
	}

	/**
	 * Context menu for the blame view, with two entries that copy either the SHA or the
	 * tab-separated details of the selected rows.
	 */
	protected ContextMenuBuilder createContextMenu() {
		return (menu, selection) -> {
			menu.addItem(createCopySha(selection));
			menu.addItem(createCopyDetails(selection));
		};
	}

	/**
	 * Contributes nothing; the method is protected, so a subclass can add toolbar entries.
	 */
	protected MenuContributor createToolbarHandler() {
		return (manager, item) -> {
		};
	}

	public BlameOptions getBlameOptions() {
		return blameOptions;
	}

	public DiffPanelGroup getNavigator() {
		return navigator;
	}

	/**
	 * Full refresh: the views first, then the layout controller recomputes the layout for the
	 * current perspective.
	 */
	private void refresh() {
		updateViews(false);
		layoutController.updateLayout();
	}

	/**
	 * Runs the five updaters and refreshes the content panes, then refreshes the views chosen by
	 * the perspective; with selectionOnly set, it refreshes every view whatever the perspective.
	 * The work runs inside a model batch with updateDepth raised, and the finally block lowers
	 * both even if an updater throws, so later events are not ignored for good. syncSelection and
	 * the layout controller refresh run only after the batch has ended.
	 */
	private void updateViews(final boolean selectionOnly) {
		if (disposed) {
			return;
		}
		blameModel.beginBatch();
		updateDepth++;
		try {
			blameUpdater.update();
			originUpdater.updateOrigin();
			originUpdater2.refreshOrigin();
			filesUpdater.update();
			compareUpdater.update();
			fileContent.setModel(blameModel);
			originContent.updateFromModel(blameModel);
			final ViewMode perspective = blameModel.getView();
			if (selectionOnly) {
				blameView.setModel(blameModel);
				lineView.setModel(blameModel);
				originView.updateFromModel(blameModel, blameView);
				panelAligner.alignPanels();
				originsView.refresh(blameModel);
				filesView.setModel(blameModel);
			} else if (perspective == ViewMode.blame) {
				// The blame perspective shows the blame and the line history; blameOrigin also
				// feeds the origin view from the blame view's state. Both then realign the panels.
				blameView.setModel(blameModel);
				lineView.setModel(blameModel);
				panelAligner.alignPanels();
			} else if (perspective == ViewMode.blameOrigin) {
				blameView.setModel(blameModel);
				lineView.setModel(blameModel);
				originView.updateFromModel(blameModel, blameView);
				panelAligner.alignPanels();
			} else if (perspective == ViewMode.origins) {
				// The origins perspective refreshes only the origin comparison pane, while log and
				// diff both refresh the files tree.
				originsView.refresh(blameModel);
			} else if (perspective == ViewMode.log) {
				filesView.setModel(blameModel);
			} else if (perspective == ViewMode.diff) {
				filesView.setModel(blameModel);
			}
			originSwitcher.onModelChange(blameModel);
			cellPainter.setModel(blameModel);
		} finally {
			updateDepth--;
			blameModel.endBatch();
		}
		syncSelection();
		layoutController.refresh();
	}

	/**
	 * The tab title reads "Navigation (<suffix>)" while the blame updater reports a suffix. A null
	 * suffix means no progress, which also clears the history flag and the computation's progress
	 * state.
	 */
	private void updateNavigationTitle() {
		// Guards against events that arrive after the tab folder is gone.
		if (tabFolder.isDisposed2())
			return;
		final String n2 = blameUpdater.getTitleSuffix();
		final boolean progress = n2 != null;
		navigationItem.setTitle("Navigation" + (progress ? " (" + n2 + ")" : ""));
		navigation.setHasHistory(progress);
		blameComputation.setInProgress(progress);
	}

	private void onOriginProgress() {
		if (disposed) {
			return;
		}
		originContent.updateTitles();
		updateBlameTitle(blameModel);
	}

	/**
	 * Labels the go-deeper cell. The progress count is appended only when it is positive: 12 gives
	 * " (12 hunks processed)", passed through Messages.localize. "Investigate origins" shows in
	 * the blame perspective when the priority is not high; every other case shows "Blame (go
	 * deeper)".
	 */
	private void updateBlameTitle(final BlameModel2 model) {
		if (goDeeperCell.isHidden()) {
			return;
		}
		int ri = model.getOriginProgress();
		String n = ri > 0 ? " (" + Messages.localize(ri + " hunks processed") + ")" : "";
		if (model.getPriority() != Priority.high && blameModel.getView() == ViewMode.blame) {
			goDeeperCell.setLabel("Investigate origins" + n);
		} else {
			goDeeperCell.setLabel("Blame (go deeper)" + n);
		}
	}

	/**
	 * Copies the blame view's selection into the model's blame line index, but only in the blame
	 * and blameOrigin perspectives and only for a valid selection.
	 */
	private void syncSelection() {
		// pending results (e.g. the blame of the origin that go deeper moved to) rebind the view first, so its line is read against the model's lines
		BlameModel2.flushUiQueue();
		final ViewMode perspective = blameModel.getView();
		if (blameView.isValidSelection() && (perspective == ViewMode.blameOrigin || perspective == ViewMode.blame)) {
			// The selection index is mapped through lineOfRevision before it is stored; with zero
			// hunks the model's index is set to null instead.
			final int lineIndex = blameView.lineOfRevision(blameView.getSelectionIndex());
			blameModel.setBlameLineIndex(blameView.getHunkCount() > 0 ? lineIndex : null);
		}
	}

	/**
	 * The go-deeper cell starts with this label until updateBlameTitle replaces it; jobAction is
	 * the GoDeeperAction that the cell painter also receives.
	 */
	@NotNull
	private CellRenderer createGoDeeperAction(final Action jobAction, final Composite panel) {
		return new PaintingCellRenderer(this, "Blame (go deeper)", true, jobAction, panel);
	}

	/**
	 * Blame cell beside the files tree; it runs a BlameLoadJob for this frame.
	 */
	@NotNull
	private CellRenderer createBlameAction(final Composite panel) {
		return new EmptyCellRenderer(this, "Blame", false, new BlameLoadJob(this), panel);
	}

	/**
	 * Because of this subscription, every frame-layout-changed event, which setHorizontalLayout
	 * fires, realigns the panels.
	 */
	@NotNull
	private PanelAligner createLayoutTracker() {
		final PanelAligner pc = new PanelAligner(this);
		events.subscribe(type -> pc.alignPanels(), "frame-layout-changed");
		return pc;
	}

	private Action createCopySha(final List selection) {
		return new ItemTextProvider(this, "Copy SHA", selection, blameView.getCopySource());
	}

	private Action createCopyDetails(final List selection) {
		// The details use the context's configured date format.
		final DateFormat dateFormat = session.getContext().getSettings().getDateFormat();
		return new ItemTsvFormatter(this, "Copy Details", selection, blameView.getCopySource(), dateFormat);
	}

	private void clearViews() {
		// Cancels the five background updaters; openFile calls this before loading a new file, and
		// dispose calls it too.
		blameUpdater.cancel();
		originUpdater.cancel();
		originUpdater2.cancel();
		filesUpdater.cancel();
		compareUpdater.cancel();
	}

	@NotNull
	private static String getLogHelp() {
		return "This view shows the Log for the investigated file and for all previous files you have navigated to. For the selected commit, the file's content will be displayed in the *Blame* view and a" +
				" summary of all modified files will be displayed in the *Files* view (*Log* perspective)" +
				".";
	}

	@NotNull
	private static String getBlameHelp() {
		return "This view shows the blame for the selected file\\/commit from the *Navigation* tree. When selecting a line " + UserIdentity.getProductName() + " will start searching for the origin of this " +
				"line and " +
				"show results in the *Origin Candidates* view (only available in the *Blame+Origins* perspective)" +
				". The best origin candidate will be selected and highlighted. " + UserIdentity.getProductName() +
				" will follow across " +
				"line moves and file renames and taking into account the line's vicinity, so origin candidates will usually be blocks, not just single lines.";
	}

	@NotNull
	private static String getLineHistoryHelp() {
		return "This view shows how the selected line from the *Blame* view has changed in the past.";
	}

	@NotNull
	private static String getOriginHelp() {
		return "The *Origin View*: it highlights the selected origin candidate. By invoking *Blame (go deeper)* BravaRix will move its /focus/ onto the shown file\\/commit and select the corresponding commi" +
				"t in the *Navigation* view.";
	}

	/**
	 * Builds the BlameColors arguments in constructor order. Three shades from the in-place match
	 * colors (the base, the brighter one and the base scaled by 0.8) appear twice. Next comes the
	 * creation-match color as it is, scaled by 1.3 and scaled by 0.8. Then the added, deleted and
	 * changed colors each appear as a diff color, a theme color scaled by 1.1 and a base color.
	 * The ignored color, the left and right backgrounds and navy come last.
	 */
	@NotNull
	private static BlameColors createColors(final ConflictTheme theme, final Control view) {
		final ThemeColor w1 = ThemeColor.fromColor(ColorValue.resolve(BravaRixTheme.matchInPlace, view));
		final ThemeColor w2 = ThemeColor.fromColor(ColorValue.resolve(BravaRixTheme.matchInPlaceBrighter, view));
		final ThemeColor w3 = ThemeColor.fromColor(ColorValue.resolve(BravaRixTheme.matchCreation, view));
		final ThemeColor x2 = theme.getAddedColor();
		final ThemeColor x3 = theme.getRemovedColor();
		final ThemeColor x4 = theme.getModifiedColor();
		view.getDisplay();
		// DiffColors reads the theme through a supplier that always returns the given theme.
		final DiffColors diffColors = DiffColors.create((Supplier<ConflictTheme>) () -> theme);
		return new BlameColors(w1.toColor(), w2.toColor(), ThemeColor.scale(w1, 0.8).toColor(), w1.toColor(), w2.toColor(), ThemeColor.scale(w1, 0.8).toColor(), w3.toColor(), ThemeColor.scale(w3, 1.3).toColor(),
				ThemeColor.scale(w3, 0.8).toColor(), diffColors.addedColor(false), ThemeColor.scale(x2, 1.1).toColor(), diffColors.addedBaseColor(), diffColors.deletedColor(false), ThemeColor.scale(x3, 1.1).toColor(),
				diffColors.deletedBaseColor(), diffColors.changedColor(false), ThemeColor.scale(x4, 1.1).toColor(), diffColors.changedBaseColor(), diffColors.ignoredColor(false), diffColors.leftBackground(false), diffColors.rightBackground(false),
				ThemeColor.NAVY.toColor());
	}

	/**
	 * Link handler shared by the blame and line views: a click on a BlameLineItem moves the
	 * model's blame position to that item's file and picks a line there.
	 */
	private static HyperlinkHandler createSelectionSync(@NotNull final BlameModel2 frame) {
		return obj -> {
			if (!(obj instanceof BlameLineItem)) {
				return;
			}
			final BlameLineItem item = (BlameLineItem) obj;
			final LineRevision line = item.getRevision();
			final BlameLines lookup = item.getLookup();
			// Position of the clicked revision in the item's line lookup; a negative value means
			// it was not found and leads to a null line.
			int finalIndex = lookup.indexOf(line);
			final BlameRequest version = frame.getBlamePosition();
			final List<BlameInfo> list = frame.getBlameRows();
			// Does nothing unless the model has a current position and blame rows.
			if (version == null || list == null) {
				return;
			}
			final int index1 = list.indexOf(item.getBlameInfo());
			final Integer index2 = frame.getBlameSelection().getLineIndex();
			final BlameInfo commit0 = index2 != null && index2 >= 0 ? list.get(index2) : null;
			final Integer unboxedFinalIndex;
			if (finalIndex >= 0) {
				// When the selected row and the clicked item come from the same commit, the target
				// line keeps the selection's offset: with finalIndex 10, item row 5 and selected
				// row 7, the line is 12. Otherwise the lookup index is used as it is.
				if (commit0 != null && commit0.getCommitId() == item.getBlameInfo().getCommitId()) {
					unboxedFinalIndex = finalIndex + (index2 - index1);
				} else {
					unboxedFinalIndex = finalIndex;
				}
			} else {
				unboxedFinalIndex = null;
			}
			// The new request reuses the current position's mapper with the clicked lookup's key;
			// a null line passes true as the third argument, as openFile does.
			BlameRequest request = new BlameRequest(version.getMapper(), lookup.getKey());
			frame.setBlamePosition(request, unboxedFinalIndex, unboxedFinalIndex == null, false);
		};
	}
}
