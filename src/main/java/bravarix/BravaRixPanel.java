/*
 * Base panel that registers the window's whole action set against BaseMenu, NavigationKeys and
 * ManagedWindow ids, using the blame model, filter selection and views taken from the frame.
 * Registration happens in the constructor. attach later builds the owner's menu bar from this
 * panel's menu, and createControl builds a toolbar from a subset of the same ids. addFilter
 * inserts extra menu items through the same BaseMenu. The toolbar exists only after createControl
 * has run.
 */
package bravarix;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BravaRixPanel extends Disposable {
    /**
     * Menu definition that supplies getActions() to the superclass and builds both the menu bar
     * and the filter menu items for this panel's menu.
     */
    private final BaseMenu actions;
    private final ViewOptions options;
    /**
     * Stays null until createControl runs; getToolbar returns it unchanged, so callers before that
     * see null.
     */
    private WidgetFactory toolbar;

    protected BravaRixPanel(
            @Nullable
            Action action,
            @NotNull
            BaseMenu actions,
            @NotNull
            SectionLayout layout,
            @NotNull
            BravaRixFrame frame,
            @NotNull
            AppWindow owner,
            @NotNull
            ViewOptions options) {
        // The superclass receives the menu's getActions() result and the layout before any
        // addAction call below binds an action to an id.
        super(actions.getActions(), layout);
        this.actions = actions;
        this.options = options;
        BlameModel2 model = frame.getBlameModel();
        FilterSelection selection = frame.getBlameOptions();
        BlameView blameView = frame.getBlameView();
        BlameView3 originView = frame.getOriginView();
        NavigationHistory history = frame.getLogView();
        OriginComparePane originCompare = frame.getOriginsView();
        LeftTreeModel filesTree = frame.getFilesView();
        AppOptions appOptions = options.getAppOptions();
        PanelBinder.attach(owner, options.getTextSettings().getActions(), this, frame.getNavigator(), frame.getHost());
        // The open action is optional; when it is null, nothing is bound to OPEN.
        if (action != null) {
            this.addAction(BaseMenu.OPEN, action);
        }
        this.addAction(BaseMenu.BACK, history.getBackAction());
        this.addAction(BaseMenu.FORWARD, history.getForwardAction());
        // Previous and next change get the same four views: blame, origin, origin compare and
        // files.
        this.addAction(NavigationKeys.PREVIOUS_CHANGE, NavigateChangeAction.createPrevious(blameView, originView, originCompare, filesTree));
        this.addAction(NavigationKeys.NEXT_CHANGE, NavigateChangeAction.createNext(blameView, originView, originCompare, filesTree));
        this.addAction(BaseMenu.FOLLOW_RENAMES, new OptionsCheckAction(model, appOptions));
        // SHOW_ON_REFS works on the filter selection, which the three FILTER entries below also
        // update from the blame view's visible lines.
        this.addAction(BaseMenu.SHOW_ON_REFS, new PreferenceToggle(selection));
        this.addAction(BaseMenu.EXTEND_LINE_TO_BLOCK, new OptionsToggleAction(model, appOptions));
        this.addAction(BaseMenu.OPTIMIZE_CREATION_ORIGINS, new CreationOriginsToggle(model, appOptions));
        this.addAction(BaseMenu.IGNORE_WHITESPACE_ONLY_CHANGES, new IgnoreWhitespaceToggle(model, appOptions));
        this.addAction(BaseMenu.SHOW_LINE_NUMBERS, new LineNumbersToggle(frame));
        this.addAction(BaseMenu.HIGHLIGHT_BLAME_CHANGES, new HighlightBlameToggle(frame));
        this.addAction(BaseMenu.HIGHLIGHT_ORIGIN_CHANGES, new HighlightOriginToggle(frame));
        this.addAction(BaseMenu.SET_ENCODING, new EncodingAction(model, appOptions, frame.getHost()));
        this.addAction(BaseMenu.CONFIGURE_REF_GROUPS, new RefGroupsAction(frame, options, new DialogContext(owner, frame.getHost())));
        this.addAction(BaseMenu.FILTER_SET_SELECTION, new SetSelectionAction(blameView, selection));
        this.addAction(BaseMenu.FILTER_ADD_SELECTION, new ApplyListSelectionAction(blameView, selection));
        this.addAction(BaseMenu.FILTER_RESET, new ClearSelectionAction(selection));
        this.addAction(BaseMenu.VIEW_TOOLBAR, new ToggleSettingAction(this, options.getLayoutSettings()));
        this.addAction(BaseMenu.RESET_INLINE_HELP, new ResetHelpAction(options.getHelpSettings(), options.getHelpLinks()));
        // REGISTER is bound only while the license store reports no license.
        if (!options.getViewManager().getLicenseStore().isLicensed()) {
            this.addAction(BaseMenu.REGISTER, new ActivateAction(options.getViewManager(), frame.getHost()));
        }
        // Each perspective action carries one ViewMode. COMMIT pairs with log and HISTORY with
        // diff, while the two blame entries and ORIGINS use their matching modes.
        this.addAction(BaseMenu.PERSPECTIVE_COMMIT, new PerspectiveAction(ViewMode.log, model, appOptions, frame.getHost()));
        this.addAction(BaseMenu.PERSPECTIVE_HISTORY, new PerspectiveAction(ViewMode.diff, model, appOptions, frame.getHost()));
        this.addAction(BaseMenu.PERSPECTIVE_BLAME_SIMPLE, new PerspectiveAction(ViewMode.blame, model, appOptions, frame.getHost()));
        this.addAction(BaseMenu.PERSPECTIVE_BLAME_ORIGIN, new PerspectiveAction(ViewMode.blameOrigin, model, appOptions, frame.getHost()));
        this.addAction(BaseMenu.PERSPECTIVE_ORIGINS, new PerspectiveAction(ViewMode.origins, model, appOptions, frame.getHost()));
        this.addAction(BaseMenu.TOGGLE_LINE_HISTORY, new ToggleAction2(model, appOptions));
        // One toggle class serves both layout entries: true for the horizontal entry, false for
        // the vertical.
        this.addAction(BaseMenu.WINDOW_HORIZONTAL_LAYOUT, new HorizontalLayoutToggle(frame, true));
        this.addAction(BaseMenu.WINDOW_VERTICAL_LAYOUT, new HorizontalLayoutToggle(frame, false));
        this.addAction(ManagedWindow.ICON_CLOSE, owner.createCloseAction());
        this.addAction(ManagedWindow.ICON_MAXIMIZE, owner.createMaximizeAction());
        this.addAction(ManagedWindow.ICON_MINIMIZE, owner.createMinimizeAction());
        // Full screen is bound only where ManagedWindow reports support for it.
        if (ManagedWindow.HAS_FULLSCREEN_SUPPORT) {
            this.addAction(ManagedWindow.ICON_FULLSCREEN, owner.createFullScreenAction());
        }
    }

    public final void addFilter(MenuFiller filter) {
        this.actions.addMenuItem(this.getMenu(), filter);
    }

    /**
     * Builds the menu bar on the owner's shell from this panel's menu, using the actions the
     * constructor registered.
     */
    public void attach(@NotNull AppWindow owner) {
        this.actions.createMenuBar(owner.getShell(), this.getMenu());
    }

    /**
     * The toolbar lists OPEN, BACK and FORWARD, then switches the builder to compact before the
     * five perspective entries. Its starting visibility follows the layout settings' show-toolbar
     * flag.
     */
    public Control createControl(Shell shell) {
        UiBuilder builder = new UiBuilder();
        builder.add(BaseMenu.OPEN);
        builder.add(BaseMenu.BACK);
        builder.add(BaseMenu.FORWARD);
        builder.setCompact(true);
        builder.add(BaseMenu.PERSPECTIVE_COMMIT);
        builder.add(BaseMenu.PERSPECTIVE_HISTORY);
        builder.add(BaseMenu.PERSPECTIVE_BLAME_SIMPLE);
        builder.add(BaseMenu.PERSPECTIVE_BLAME_ORIGIN);
        builder.add(BaseMenu.PERSPECTIVE_ORIGINS);
        this.toolbar = WidgetFactory.create(shell);
        this.toolbar.setMenu(builder, this.getMenu());
        this.toolbar.setVisible(options.getLayoutSettings().isShowToolbar());
        return this.toolbar.getControl();
    }

    WidgetFactory getToolbar() {
        return this.toolbar;
    }
}
