/*
 * Sets up the main-menu actions for a panel. File search, the version and build checks, and new
 * window are always added; exit, about, license and preferences are added only when the platform
 * is not restricted. Debug actions for thread dumps, heap dump and garbage collection appear only
 * in debug mode, and the exception and memory tests need the extended debug flag as well.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

import com.miratra.bravarix.AppContext;

class FileSearchPage extends BravaRixPanel
{
    public FileSearchPage(@NotNull Action mainMenu, @NotNull MainMenu updateMap, @NotNull SectionLayout toolbarActions, @NotNull BravaRixView direction2, @NotNull AppContext appContext)
    {
        super(mainMenu, updateMap, toolbarActions, direction2.getPanel(), direction2, appContext);

        // One action context, taken from the view, is shared by the context-dependent actions
        // below.
        ActionContext context = direction2.getActionContext();
        // The search action receives storage, date format, document view and process runner from
        // the app context; these later reach every dialog it opens.
        addAction(MainMenu.SEARCH, new FileSearchAction(direction2, appContext.getStorage(), appContext.getContext(), appContext.getDocumentView(), appContext.getProcessRunner()));
        if (!Platform2.isRestricted())
        {
            addAction(MainMenu.EXIT, MenuItems.create(appContext.getMainWindow(), "Exit " + UserIdentity.getAppName(), "Exit " + UserIdentity.getAppName()));
            addAction(MainMenu.ABOUT, new AboutAction(appContext.getActions(), context));
            addAction(MainMenu.LICENSE_AGREEMENT, com.miratra.sc.application.ApplicationActions.create(appContext.getApplication(), context));
            addAction(MainMenu.PREFERENCES, new SettingsPage(appContext.getMenuHandler(), context));
        }
        // Each check action gets its own HttpContext built from the configured proxy password and
        // the shared context.
        addAction(MainMenu.CHECK_FOR_NEW_VERSION, new CheckVersionAction(appContext.getUpdater(), new HttpContext(appContext.getConfig().getProxyPassword(), context), context));
        addAction(MainMenu.CHECK_FOR_LATEST_BUILD, new CheckLatestBuildAction(appContext.getUpdater(), new HttpContext(appContext.getConfig().getProxyPassword(), context), context, false));
        addAction(MainMenu.WINDOW_NEW, new NewWindowAction(appContext));
        if (DebugFlags.isDebug())
        {
            addAction(MainMenu.DEBUG_CREATE_THREAD_DUMPS, new ThreadDumper(BuildInfo.getInstance()));
            addAction(MainMenu.DEBUG_CREATE_HEAP_DUMP, new HeapDumpAction(appContext.getApplication(), BuildInfo.getInstance(), context));
            addAction(MainMenu.DEBUG_RUN_GC, new GcWaiter());
            if (DebugFlags.extended)
            {
                addAction(MainMenu.DEBUG_THROW_VISIBLE_EXCEPTION, new ThreadedExceptionTest(appContext.getFileSettings().getSettingsView()));
                addAction(MainMenu.DEBUG_THROW_SILENT_EXCEPTION, new ExceptionTestAction(appContext.getFileSettings().getSettingsView()));
                addAction(MainMenu.DEBUG_ALLOCATE_MEMORY, new OutOfMemoryTrigger());
            }
        }
    }
}
