/*
 * Defines the main window's menu-bar actions and builds the SWT menu bar from them. populateMenu
 * gives display names to action ids in an ActionRegistry. createMenuBar walks the static MENUS
 * table and adds an item for each id that the given ItemFilter resolves to an Action. Fillers
 * stored through addMenuItem are appended to the View menu each time a bar is built, so they must
 * be added before createMenuBar to appear. Any top-level menu left without items is disposed
 * rather than shown empty.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The main window's menu bar: the action ids, their names and the menus that list them.
 */
public class BaseMenu {
    /**
     * Each id is the key under which populateMenu registers a display name and through which
     * createMenuBar asks the ItemFilter for the matching Action.
     */
    public static final ActionId OPEN = ActionId.of("file-open");
    public static final ActionId SEARCH = ActionId.of("file-search");
    public static final ActionId EXIT = ActionId.of("file-exit");
    public static final ActionId BACK = ActionId.of("navigate-back");
    public static final ActionId FORWARD = ActionId.of("navigate-forward");
    public static final ActionId PERSPECTIVE_COMMIT = ActionId.of("perspective-commit");
    public static final ActionId PERSPECTIVE_HISTORY = ActionId.of("perspective-history");
    public static final ActionId PERSPECTIVE_BLAME_SIMPLE = ActionId.of("perspective-blameSimple");
    public static final ActionId PERSPECTIVE_BLAME_ORIGIN = ActionId.of("perspective-blameOrigin");
    public static final ActionId PERSPECTIVE_ORIGINS = ActionId.of("perspective-origins");
    public static final ActionId TOGGLE_LINE_HISTORY = ActionId.of("view-lineHistory");
    public static final ActionId SHOW_LINE_NUMBERS = ActionId.of("view-lineNumbers");
    public static final ActionId HIGHLIGHT_BLAME_CHANGES = ActionId.of("view-highlightBlameChanges");
    public static final ActionId HIGHLIGHT_ORIGIN_CHANGES = ActionId.of("view-highlightOriginChanges");
    public static final ActionId VIEW_TOOLBAR = ActionId.of("view-toolbar");
    public static final ActionId FOLLOW_RENAMES = ActionId.of("options-followRenames");
    public static final ActionId SHOW_ON_REFS = ActionId.of("options-showOnRefs");
    public static final ActionId EXTEND_LINE_TO_BLOCK = ActionId.of("options-extendLineToBlock");
    public static final ActionId OPTIMIZE_CREATION_ORIGINS = ActionId.of("options-optimizeCreationOrigins");
    public static final ActionId IGNORE_WHITESPACE_ONLY_CHANGES = ActionId.of("options-ignoreWhitespaceOnlyChanges");
    public static final ActionId SET_ENCODING = ActionId.of("options-encoding");
    public static final ActionId CONFIGURE_REF_GROUPS = ActionId.of("filter-refGroups");
    public static final ActionId FILTER_SET_SELECTION = ActionId.of("filter-setSelection");
    public static final ActionId FILTER_ADD_SELECTION = ActionId.of("filter-addSelection");
    public static final ActionId FILTER_RESET = ActionId.of("filter-reset");
    public static final ActionId PREFERENCES = ActionId.of("options-preferences");
    public static final ActionId WINDOW_NEW = ActionId.of("window-new");
    public static final ActionId WINDOW_HORIZONTAL_LAYOUT = ActionId.of("window-horizontalLayout");
    public static final ActionId WINDOW_VERTICAL_LAYOUT = ActionId.of("window-verticalLayout");
    public static final ActionId RESET_INLINE_HELP = ActionId.of("help-resetInlineHelp");
    public static final ActionId REGISTER = ActionId.of("help-register");
    public static final ActionId LICENSE_AGREEMENT = ActionId.of("help-licenseAgreement");
    public static final ActionId CHECK_FOR_NEW_VERSION = ActionId.of("help-checkForNewVersion");
    public static final ActionId CHECK_FOR_LATEST_BUILD = ActionId.of("help-checkForLatestBuild");
    public static final ActionId ABOUT = ActionId.of("help-about");
    public static final ActionId DEBUG_CREATE_THREAD_DUMPS = ActionId.of("debug-threadDumps");
    public static final ActionId DEBUG_CREATE_HEAP_DUMP = ActionId.of("debug-heapDump");
    public static final ActionId DEBUG_RUN_GC = ActionId.of("debug-runGc");
    public static final ActionId DEBUG_THROW_VISIBLE_EXCEPTION = ActionId.of("debug-throwVisibleException");
    public static final ActionId DEBUG_THROW_SILENT_EXCEPTION = ActionId.of("debug-throwSilentException");
    public static final ActionId DEBUG_ALLOCATE_MEMORY = ActionId.of("debug-allocateMemory");

    /**
     * Each row holds the menu title at index 0, cast to String, where & marks the SWT mnemonic
     * letter. It is followed by action ids, with null marking a separator position. Every non-null
     * entry after index 0 must be an ActionId, or the cast in createMenuBar fails. The View row is
     * recognised by PERSPECTIVE_COMMIT being its first entry, so reordering that row changes where
     * fillers are added.
     */
    private static final Object[][] MENUS = {
            {"&File", OPEN, SEARCH, null, ManagedWindow.ICON_CLOSE, EXIT},
            {"&Navigate", BACK, FORWARD, null, NavigationKeys.PREVIOUS_CHANGE, NavigationKeys.NEXT_CHANGE, null, EditActions.SEARCH_FIND, EditActions.SEARCH_NEXT, EditActions.SEARCH_PREVIOUS},
            {"&View", PERSPECTIVE_COMMIT, PERSPECTIVE_HISTORY, PERSPECTIVE_BLAME_SIMPLE, PERSPECTIVE_BLAME_ORIGIN, PERSPECTIVE_ORIGINS, null,
                    TOGGLE_LINE_HISTORY, SHOW_LINE_NUMBERS, HIGHLIGHT_BLAME_CHANGES, HIGHLIGHT_ORIGIN_CHANGES, VIEW_TOOLBAR, null,
                    FOLLOW_RENAMES, SHOW_ON_REFS, EXTEND_LINE_TO_BLOCK, OPTIMIZE_CREATION_ORIGINS, IGNORE_WHITESPACE_ONLY_CHANGES, SET_ENCODING, null,
                    CONFIGURE_REF_GROUPS, FILTER_SET_SELECTION, FILTER_ADD_SELECTION, FILTER_RESET, null, PREFERENCES},
            {"&Window", WINDOW_NEW, null, ManagedWindow.ICON_MAXIMIZE, ManagedWindow.ICON_MINIMIZE, ManagedWindow.ICON_FULLSCREEN, null,
                    WINDOW_HORIZONTAL_LAYOUT, WINDOW_VERTICAL_LAYOUT},
            {"&Help", RESET_INLINE_HELP, null, REGISTER, LICENSE_AGREEMENT, CHECK_FOR_NEW_VERSION, CHECK_FOR_LATEST_BUILD, null, ABOUT},
            {"&Debug", DEBUG_CREATE_THREAD_DUMPS, DEBUG_CREATE_HEAP_DUMP, DEBUG_RUN_GC, null,
                    DEBUG_THROW_VISIBLE_EXCEPTION, DEBUG_THROW_SILENT_EXCEPTION, DEBUG_ALLOCATE_MEMORY},
    };

    /**
     * Registers names for the ids declared in this class and for the two NavigationKeys change
     * ids. The ManagedWindow and EditActions ids that MENUS lists are not registered by this
     * method.
     */
    public static void populateMenu(@NotNull ActionRegistry registry) {
        registry.register(OPEN, "Open...");
        registry.register(SEARCH, "Search Files...");
        registry.register(EXIT, "Exit");
        DiffActions.register(null, registry);
        registry.register(BACK, "Back");
        registry.register(FORWARD, "Forward");
        // These ids come from NavigationKeys but appear in the Navigate row of MENUS between the
        // Back/Forward pair and the search entries.
        registry.register(NavigationKeys.PREVIOUS_CHANGE, "Previous Change");
        registry.register(NavigationKeys.NEXT_CHANGE, "Next Change");
        registry.register(PERSPECTIVE_COMMIT, "Commit");
        registry.register(PERSPECTIVE_HISTORY, "History");
        registry.register(PERSPECTIVE_BLAME_SIMPLE, "Blame");
        registry.register(PERSPECTIVE_BLAME_ORIGIN, "Blame and Origin");
        registry.register(PERSPECTIVE_ORIGINS, "Origins");
        registry.register(TOGGLE_LINE_HISTORY, "Line History");
        registry.register(SHOW_LINE_NUMBERS, "Line Numbers");
        registry.register(HIGHLIGHT_BLAME_CHANGES, "Highlight Blame Changes");
        registry.register(HIGHLIGHT_ORIGIN_CHANGES, "Highlight Origin Changes");
        registry.register(VIEW_TOOLBAR, "Toolbar");
        registry.register(FOLLOW_RENAMES, "Follow Renames");
        registry.register(SHOW_ON_REFS, "Show Only Commits on Refs");
        registry.register(EXTEND_LINE_TO_BLOCK, "Extend Line to Block");
        registry.register(OPTIMIZE_CREATION_ORIGINS, "Optimize Creation Origins");
        registry.register(IGNORE_WHITESPACE_ONLY_CHANGES, "Ignore Whitespace-Only Changes");
        registry.register(SET_ENCODING, "Encoding...");
        registry.register(CONFIGURE_REF_GROUPS, "Configure Ref Groups...");
        registry.register(FILTER_SET_SELECTION, "Filter to Selection");
        registry.register(FILTER_ADD_SELECTION, "Add Selection to Filter");
        registry.register(FILTER_RESET, "Reset Filter");
        registry.register(PREFERENCES, "Preferences...");
        registry.register(WINDOW_NEW, "New Window");
        registry.register(WINDOW_HORIZONTAL_LAYOUT, "Horizontal Layout");
        registry.register(WINDOW_VERTICAL_LAYOUT, "Vertical Layout");
        registry.register(RESET_INLINE_HELP, "Reset Inline Help");
        registry.register(REGISTER, "Register...");
        registry.register(LICENSE_AGREEMENT, "License Agreement");
        registry.register(CHECK_FOR_NEW_VERSION, "Check for New Version");
        registry.register(CHECK_FOR_LATEST_BUILD, "Check for Latest Build");
        registry.register(ABOUT, "About");
        registry.register(DEBUG_CREATE_THREAD_DUMPS, "Create Thread Dumps");
        registry.register(DEBUG_CREATE_HEAP_DUMP, "Create Heap Dump");
        registry.register(DEBUG_RUN_GC, "Run GC");
        registry.register(DEBUG_THROW_VISIBLE_EXCEPTION, "Throw Visible Exception");
        registry.register(DEBUG_THROW_SILENT_EXCEPTION, "Throw Silent Exception");
        registry.register(DEBUG_ALLOCATE_MEMORY, "Allocate Memory");
    }

    /**
     * Kept only to be handed back by getActions; createMenuBar resolves its items through its
     * ItemFilter argument instead.
     */
    private final ActionNameProvider names;
    /**
     * Contributors to the View menu, kept in the order they were added; nothing removes them, so
     * each filler contributes to every menu bar built after it was added.
     */
    private final List<MenuFiller> fillers = new ArrayList<>();

    /**
     * The provider is stored as given and no menu is built yet; createMenuBar must be called for
     * each shell that needs a bar.
     */
    public BaseMenu(@NotNull ActionNameProvider names) {
        this.names = names;
    }

    @NotNull
    public final ActionNameProvider getActions() {
        return names;
    }

    /**
     * Only affects menu bars built by later createMenuBar calls; bars that already exist are not
     * updated.
     */
    public final void addMenuItem(@NotNull ItemFilter actions, @NotNull MenuFiller filler) {
        fillers.add(filler);
    }

    /**
     * Builds a new bar on every call and installs it on the shell with setMenuBar, replacing any
     * bar the shell had. The bar is also returned to the caller.
     */
    @NotNull
    public final Menu createMenuBar(@NotNull Shell shell, @NotNull ItemFilter actions) {
        Menu bar = new Menu(shell, SWT.BAR);
        for (Object[] entries : MENUS) {
            // One cascade item per MENUS row, titled from index 0, so the top-level order matches
            // the table order.
            MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
            cascade.setText((String) entries[0]);
            Menu menu = new Menu(shell, SWT.DROP_DOWN);
            cascade.setMenu(menu);
            // A new builder per top-level menu, so separator state never carries over from one
            // menu into the next.
            MenuBuilder builder = new MenuBuilder(false, menu);
            // The loop starts at 1 because index 0 is the title string, not an action id.
            for (int i = 1; i < entries.length; i++) {
                // A null entry is handed to the builder's refreshSeparator instead of creating a
                // separator item directly here.
                if (entries[i] == null) {
                    builder.refreshSeparator();
                    continue;
                }
                // Ids that the filter does not resolve return null and are skipped. For example,
                // if none of the six Debug ids resolve, the Debug menu ends up empty and is
                // disposed below.
                Action action = actions.getAction((ActionId) entries[i]);
                if (action != null) {
                    builder.addItem(action);
                }
            }
            // The identity check on the first entry selects the View row only. Each filler is
            // preceded by a refreshSeparator call, which sets its items apart from the View items
            // and from the filler before it.
            if (entries[1] == PERSPECTIVE_COMMIT) {
                for (MenuFiller filler : fillers) {
                    builder.refreshSeparator();
                    filler.fillMenu(builder);
                }
            }
            // Both the cascade item and its drop-down are disposed, so a menu that filtering
            // emptied leaves no title in the bar.
            if (builder.isEmpty()) {
                cascade.dispose();
                menu.dispose();
            }
        }
        shell.setMenuBar(bar);
        return bar;
    }
}
