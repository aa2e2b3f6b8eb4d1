/*
 * Builds the application's settings from its config directory. It opens a password store and loads
 * four settings parts, each given the shared change listener and the set of loaded paths. onFlush
 * passes a flush request on to all four parts. save then also writes the password store, after
 * clearing the proxy password from it.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import com.miratra.io.PathMapper;
import com.miratra.sc.application.ApplicationPaths;
import org.jetbrains.annotations.NotNull;

public final class ApplicationSettings extends DelayedFlush {
    private static final Logger LOG = LoggerFactory.getLogger("bravarix.settings");

    /**
     * Shared event channel; PreferencesDialogListener fires "settings.preferences" on it when the
     * preferences dialog is confirmed.
     */
    public static final EventDispatcher TRACKER = new EventDispatcher();

    private final PasswordStore passwordStore;
    private final GlobalSettings preferences;
    /**
     * Despite its name, this holds the shortcut configuration returned by getShortcutSettings.
     */
    private final AcceleratorsConfig gitSettings;
    private final ViewSettings viewSettings;
    private final PluginSettings pluginSettings;

    public ApplicationSettings(Set loadedPaths, ApplicationPaths applicationPaths, PathMapper pathMapper) {
        Path dir = applicationPaths.getConfigDir();
        passwordStore = openPasswordStore(dir.resolve("passwords"), loadedPaths);
        preferences = GlobalSettings.create(dir, changeListener, pathMapper, passwordStore, loadedPaths, BuildInfo.getInstance());
        gitSettings = AcceleratorsConfig.load(dir, changeListener, loadedPaths);
        // The completion key stroke is applied as soon as the shortcut configuration is loaded.
        Platform3.applyCompletionKeyStroke(gitSettings.getCompletionKeyStroke());
        viewSettings = ViewSettings.load(dir, changeListener, loadedPaths);
        pluginSettings = PluginSettings.load(dir, changeListener, loadedPaths);
        // Called only once every field that onFlush touches has been assigned.
        release();
    }

    @Override
    protected void onFlush(boolean requested) {
        gitSettings.flush(requested);
        pluginSettings.flush(requested);
        preferences.flush(requested);
        viewSettings.flush(requested);
    }

    @NotNull
    public GlobalSettings getPreferences() {
        return preferences;
    }

    @NotNull
    public AcceleratorsConfig getShortcutSettings() {
        return gitSettings;
    }

    @NotNull
    public PluginSettings getPluginSettings() {
        return pluginSettings;
    }

    @NotNull
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    /**
     * Flushes all settings and writes the password store.
     */
    public synchronized void save() {
        // The steps run in order: the store is prepared, all parts are flushed with
        // requested=true, and the proxy password is removed from the store before it is written. A
        // failed write is logged and does not escape save.
        passwordStore.prepareSave();

        onFlush(true);

        preferences.forgetProxyPassword();

        try {
            passwordStore.write();
        } catch (Exception e) {
            LOG.error("error writing the password store", e);
        }
    }

    /**
     * If the file cannot be opened, its path is still added to loadedPaths and an empty store for
     * the same file is used instead, so startup goes on.
     */
    private PasswordStore openPasswordStore(Path file, Set loadedPaths) {
        try {
            return PasswordStore.open(file);
        } catch (IOException e) {
            loadedPaths.add(file);
            return PasswordStore.createEmpty(file);
        }
    }
}
