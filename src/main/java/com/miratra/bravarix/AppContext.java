/*
 * Holds the shared services of one application window and hands them out through the ViewOptions
 * methods and plain getters. The constructor builds its collaborators in dependency order. The
 * main window is created on the UI thread first, because the restart launcher needs it. The
 * updater and the view manager both need the launcher, and the notifier is taken from the updater.
 * Most settings getters read through session on each call instead of being kept in fields.
 * Repository handles come from one pool, through acquire and release.
 */
package com.miratra.bravarix;

import bravarix.ActionContext;
import bravarix.Actions;
import bravarix.ActionMenus;
import bravarix.AppConfig;
import bravarix.AppOptions;
import bravarix.AuthContext;
import bravarix.Assertions;
import bravarix.CheckMode;
import bravarix.ClientInfo;
import bravarix.ComponentFactory;
import bravarix.Context;
import bravarix.GlobalSettings;
import bravarix.CheckRequest;
import bravarix.DiffOptions;
import bravarix.DiffViewSource;
import bravarix.DocumentView;
import bravarix.ThemeSettings;
import bravarix.TreeFilterPolicy;
import bravarix.GravatarImageCache;
import bravarix.LayoutSettings;
import bravarix.LicenseInfo;
import bravarix.MainWindow;
import bravarix.MenuBuilder;
import bravarix.MenuItems;
import bravarix.NewWindowAction;
import bravarix.Notifier;
import bravarix.PooledRepositoryPool;
import bravarix.PreferencesOpener;
import bravarix.ProcessRunner;
import bravarix.Preferences;
import bravarix.PropertyValue;
import bravarix.VmOptions;
import bravarix.RegisterLauncher;
import bravarix.RepositoryHandle;
import bravarix.SettingsPage;
import bravarix.ShortcutRegistry;
import bravarix.StatsReporter;
import bravarix.ApplicationRuntime;
import bravarix.StorageFactory;
import bravarix.DialogListener2;
import bravarix.UiThread;
import bravarix.UpdateChecker;
import bravarix.UsageState;
import bravarix.UserIdentity;
import bravarix.ApplicationSettings;
import bravarix.NotificationManager;
import bravarix.ViewOptions;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationRestarter;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppContext implements ViewOptions {
  private final PreferencesOpener menuHandler;
  private final GravatarImageCache statusBar;
  final ApplicationSettings session;
  final ProcessRunner settings;
  private final Context settingsProvider;
  private final DiffViewSource stateStore;
  private final PooledRepositoryPool storage;
  private final RegisterLauncher viewManager;
  final UpdateChecker updater;
  private final int timeout;
  private final ApplicationPaths application;
  private final ApplicationRestarter launcher;
  private final LicenseInfo callback;
  private final MainWindow mainWindow;
  private final VmOptions progress;
  private final NotificationManager credentials;
  private final Actions actions;
  private final Notifier notifier;
  private final ShortcutRegistry fileTree;
  /**
   * A single PropertyValue starting at Boolean.TRUE; getHelpLinks returns this same instance on
   * every call.
   */
  private final PropertyValue helpLinks = new PropertyValue(Boolean.TRUE);

  public AppContext(@NotNull final ApplicationPaths application, @NotNull final LicenseInfo callback, @NotNull final ApplicationSettings session, @NotNull final VmOptions progress, @NotNull final NotificationManager credentials, final int timeout, @NotNull final ProcessRunner settings, @NotNull final Display display) {
    this.application = application;
    this.callback = callback;
    this.progress = progress;
    this.credentials = credentials;
    this.settings = settings;
    this.session = session;
    this.timeout = timeout;

    // One pool per context; acquire and release both delegate to it, so a handle goes back to the
    // pool it came from.
    this.storage = new PooledRepositoryPool();

    // The handler receives this context before the constructor finishes; it only stores owner and
    // session, so no field read happens this early.
    final WindowMenuHandler handler = new WindowMenuHandler(this, UserIdentity.getEmail(), session);
    // Built on the UI thread through UiThread.call and passed through Assertions.check before use.
    // The document comes from the session's view settings.
    this.mainWindow = Assertions.check(UiThread.call(() -> new MainWindow(handler, session.getViewSettings().getDocumentView().getDocument(), display)));
    UiThread.setMainWindow(mainWindow);

    // Needs mainWindow, so it must follow it; updater and viewManager below in turn need this
    // launcher.
    this.launcher = new ScriptLauncher(this, application, mainWindow, timeout);
    final AppConfig config = session.getPreferences();
    final AuthContext auth = config.getProxy();
    final ClientInfo clientInfo = session.getPreferences().getProxyPassword();
    final UsageState usage = session.getPreferences().getListSettings();
    final CheckRequest checkRequest = UpdateFactory.createCheck(usage, config, config.getUpdateCheck(), auth, "dg");
    // The notifier is taken from this updater further down, so this assignment must stay before
    // it.
    this.updater = UpdateFactory.createUpdater(credentials, settings, launcher, checkRequest, clientInfo, usage);
    this.viewManager = new RegisterLauncher(callback, auth, config.getProxyPassword(), launcher, settings, mainWindow);
    this.actions = new Actions(true, application, viewManager, settings);
    this.menuHandler = new PreferencesOpener(this);

    // Runtime built from the date-format settings; SettingsProvider keeps it and returns it from
    // getRuntime.
    final ApplicationRuntime fileStorage = StorageFactory.create(config.getDateFormat());

    this.settingsProvider = new SettingsProvider(this, config, fileStorage);
    // The image cache is created on the UI thread; loading is then switched on or off from the UI
    // setting isLoadGravatars.
    this.statusBar = Assertions.check(UiThread.call(() -> new GravatarImageCache(auth, config.getProxyPassword(), display, application)));
    this.statusBar.setEnabled(config.getUiSettings().isLoadGravatars());

    this.notifier = updater.getNotifier();

    // Calls getConfig(), which reads session, so session must already be assigned at this point.
    this.stateStore = new DiffViewSource(settings, getConfig().getGlobalTextComponentSettings());

    this.fileTree = new ShortcutRegistry(session);
  }

  @Override
  @NotNull
  public ProcessRunner getProcessRunner() {
    return settings;
  }

  @Override
  @NotNull
  public TreeFilterPolicy createSettings(@NotNull final Path path, @NotNull final DialogListener2 actionContext) {
    return TreeFilterPolicy.NONE;
  }

  @Override
  @NotNull
  public RepositoryHandle acquire(@NotNull final Path path, @NotNull final TreeFilterPolicy mode) {
    return storage.acquire(path, mode);
  }

  @Override
  public void release(@NotNull final RepositoryHandle repository) {
    storage.release(repository);
  }

  @Override
  @NotNull
  public Context getContext() {
    return settingsProvider;
  }

  @Override
  @NotNull
  public DocumentView getDocumentView() {
    return session.getViewSettings().getDocumentView();
  }

  @Override
  @NotNull
  public NotificationManager getNotifications() {
    return credentials;
  }

  @Override
  @NotNull
  public GravatarImageCache getImageCache() {
    return statusBar;
  }

  @Override
  @NotNull
  public Notifier getNotifier() {
    return notifier;
  }

  @Override
  @NotNull
  public AppOptions getAppOptions() {
    return getConfig().getOptions();
  }

  @Override
  @NotNull
  public DocumentView getActionSettings() {
    // Returns the dialog settings from the session's view settings, not the document view returned
    // by getDocumentView.
    return session.getViewSettings().getDialogSettings();
  }

  @Override
  @NotNull
  public GlobalSettings getFileSettings() {
    return session.getPreferences();
  }

  @Override
  @NotNull
  public LayoutSettings getLayoutSettings() {
    return session.getViewSettings().getLayout();
  }

  @Override
  @NotNull
  public ThemeSettings getTextSettings() {
    return getConfig().getGlobalTextComponentSettings();
  }

  @Override
  @NotNull
  public DiffOptions getColorSets() {
    // Returns the DiffViewSource built in the constructor, handed out as the DiffOptions.
    return stateStore;
  }

  @Override
  @NotNull
  public RegisterLauncher getViewManager() {
    return viewManager;
  }

  @Override
  @NotNull
  public Preferences getHelpSettings() {
    return session.getPreferences().getInlineHelp();
  }

  @Override
  @NotNull
  public PropertyValue getHelpLinks() {
    return helpLinks;
  }

  @NotNull
  public PooledRepositoryPool getStorage() {
    return storage;
  }

  @NotNull
  public MainWindow getMainWindow() {
    return mainWindow;
  }

  public UpdateChecker getUpdater() {
    return updater;
  }

  public ApplicationPaths getApplication() {
    return application;
  }

  public ApplicationRestarter getLauncher() {
    return launcher;
  }

  @NotNull
  public ComponentFactory getMenuFactory() {
    // Each call of the factory builds a new menu for the given shell; the cast throws
    // ClassCastException if the argument is not an SWT Shell.
    return shell -> {
      final MenuBuilder m = new MenuBuilder(false, (Shell) shell);

      // Item order: the new-window default item, a separator, the settings page, the actions, a
      // separator, then the exit item.
      m.addDefaultItem(new NewWindowAction(this));
      m.refreshSeparator();

      m.addItem(SettingsPage.create(menuHandler, UiThread.getActionContext()));
      m.addItem(ActionMenus.create(actions, UiThread.getActionContext()));

      m.refreshSeparator();
      // Both texts end in the current UserIdentity email: for email x, the first text is "Exit x"
      // and the second is "Exit x.".
      m.addItem(MenuItems.create(mainWindow, "Exit " + UserIdentity.getEmail(), "Exit " + UserIdentity.getEmail() + "."));

      return m.getMenu();
    };
  }

  public void runUpdate(@Nullable final Boolean enabled) {
    // Automatic mode is on only when the update-check mode is DOWNLOAD; any other mode turns it
    // off again on every call.
    updater.setAutomatic(getConfig().getUpdateCheck().getMode() == CheckMode.DOWNLOAD);
    final StatsReporter taskLog = StatsReporter.getInstance();
    // enabled goes into a one-element array so that UpgradeTask can send it once and then clear it
    // to null. Its constructor already runs a first check before setDelay and start.
    final UpgradeTask view = new UpgradeTask(this, true, new Boolean[]{enabled}, taskLog);
    // 60 * 60 * 8 * 1000 = 28,800,000 ms, which is eight hours.
    view.setDelay(60 * 60 * 8 * 1000L);
    view.start();
  }

  @NotNull
  public AppConfig getConfig() {
    // The same preferences object that getFileSettings returns, read from session on each call.
    return session.getPreferences();
  }

  public ApplicationSettings getSession() {
    return session;
  }

  public VmOptions getProgress() {
    return progress;
  }

  public Actions getActions() {
    return actions;
  }

  @NotNull
  public PreferencesOpener getMenuHandler() {
    return menuHandler;
  }

  public LicenseInfo getCallback() {
    return callback;
  }

  public ShortcutRegistry getFileTree() {
    return fileTree;
  }
}
