/*
 * Backs the main settings.yml file. Each settings group (date format, options, UI, text themes,
 * update check, proxy and others) wraps its own child node of the file's root, which is created if
 * it is missing. The class also decides whether stack traces are sent, keeps a random machine id
 * that stays the same between runs, and creates the proxy password from the shared password store
 * on first request. getSettingsView hands out this same object as the report-choice view that the
 * preferences dialog edits.
 */
package bravarix;

import java.nio.file.Path;
import java.util.Random;
import java.util.Set;

import com.miratra.io.PathMapper;
import com.miratra.sc.application.TempDirRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GlobalSettings extends SettingsFile implements AppConfig, SetupOptions {
    private final PasswordStore passwordStore;
    private final ReleaseInfo appFeatures;

    private final DateFormatSettings dateFormat;

    private final AppOptions options;

    private final UiSettings uiSettings;

    private final ThemeSettings globalTextComponentSettings;

    private final ThemeSettings defaultTextComponentSettings;

    private final UsageState listSettings;

    /**
     * Defaults to false until the agreement is confirmed; sendStacktracesBeta below defaults to
     * true.
     */
    private final BooleanSetting licenseAgreementConfirmed;
    private final BooleanSetting sendStacktracesBeta;

    private final UpdatePrefs updateCheck;
    private final AuthContext proxy;

    /**
     * Found in the constructor when one is stored, otherwise created on the first getProxyPassword
     * call.
     */
    @Nullable
    private ClientInfo proxyPassword;

    private final String machineId;

    private final TempDirRegistry tempDirs;

    private final Preferences inlineHelp;

    /**
     * Null until the user makes a choice; isSendStacktracesUnset reports exactly that case.
     */
    @Nullable
    private Boolean sendStacktraces2;

    public static GlobalSettings create(
            @NotNull Path settingsDir,
            ChangeListener changeListener,
            @NotNull PathMapper portablePathMapper,
            @NotNull PasswordStore passwordStore,
            @NotNull Set loadedPaths,
            @NotNull ReleaseInfo appFeatures) {
        return new GlobalSettings(settingsDir.resolve("settings.yml"), changeListener, loadedPaths, portablePathMapper, passwordStore, appFeatures);
    }

    private GlobalSettings(
            Path settingsPath,
            ChangeListener changeListener,
            Set loadedPaths,
            PathMapper portablePathMapper,
            PasswordStore passwordStore,
            ReleaseInfo appFeatures) {
        super(settingsPath, changeListener, loadedPaths);

        this.passwordStore = passwordStore;
        this.appFeatures = appFeatures;

        // Runs before any child node is wrapped, with the portable path mapper.
        SettingsHelper.writeSettings(settings, portablePathMapper);

        dateFormat = new DateFormatSettings(settings.ensureChild("dateFormat"));

        options = new AppOptions(settings.ensureChild("options"));

        uiSettings = new UiSettings(settings.ensureChild("uiSettings"));

        globalTextComponentSettings = new ThemeSettings(settings.ensureChild("globalTextComponentSettings"));
        defaultTextComponentSettings = new ThemeSettings(settings.ensureChild("defaultTextComponentSettings"));

        // Stored under the key "listx".
        listSettings = new UsageState(settings.ensureChild("listx"));

        updateCheck = new UpdatePrefs(settings.ensureChild("updateCheck"));
        proxy = new AuthContext(settings.ensureChild("proxy"));
        licenseAgreementConfirmed = new BooleanSetting("licenseAgreementConfirmed", false, settings);
        sendStacktracesBeta = new BooleanSetting("sendStacktracesBeta", true, settings);

        proxyPassword = passwordStore.findPassword(settings, "proxyPassword");

        sendStacktraces2 = SettingsHelper.readBoolean("sendStacktraces2", settings);
        // A missing id is made once and saved, so later runs reuse it. For example, nextLong
        // 0x1_0000_0005 gives 0x1_0000_0005 % 0xffff_ffff = 6, so the id is "6". The hex text is
        // not zero-padded, so ids vary in length.
        String machineId = settings.get("machineId", null);
        if (machineId == null) {
            machineId = Long.toHexString(Math.abs(new Random().nextLong()) % 0xffff_ffffL);
            settings.put("machineId", machineId);
        }
        this.machineId = machineId;

        tempDirs = new TempDirRegistry("tempDirs", settings);
        inlineHelp = settings.ensureChild("inlineHelp");
    }

    @Override
    public boolean isSelected() {
        // An explicit true always wins. Otherwise the result is true only for a trial build whose
        // beta flag is set, so an explicit false still returns true in a trial build with the beta
        // flag left at its default of true.
        return Boolean.TRUE.equals(sendStacktraces2) || appFeatures.isTrial() && sendStacktracesBeta.getValue();
    }

    @Override
    public void setSelected(boolean value) {
        // Writes the node as well as the field, so isSendStacktracesUnset is false from now on.
        sendStacktraces2 = value;
        settings.putBoolean("sendStacktraces2", value);
    }

    @Override
    public String defaultFileName() {
        return machineId;
    }

    @NotNull
    public AppOptions getOptions() {
        return options;
    }

    @NotNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @NotNull
    public DateFormatSettings getDateFormat() {
        return dateFormat;
    }

    @NotNull
    public ThemeSettings getGlobalTextComponentSettings() {
        return globalTextComponentSettings;
    }

    @NotNull
    public ThemeSettings getDefaultTextComponentSettings() {
        return defaultTextComponentSettings;
    }

    @NotNull
    public UsageState getListSettings() {
        return listSettings;
    }

    @NotNull
    public UpdatePrefs getUpdateCheck() {
        return updateCheck;
    }

    @NotNull
    public AuthContext getProxy() {
        return proxy;
    }

    /**
     * Synchronized so that concurrent first calls create only one password entry; after that, the
     * same object is returned.
     */
    @NotNull
    public synchronized ClientInfo getProxyPassword() {
        if (proxyPassword == null) {
            proxyPassword = PasswordHelper.createPassword("proxyPassword", settings, passwordStore);
        }
        return proxyPassword;
    }

    public TempDirRegistry getTempDirs() {
        return tempDirs;
    }

    @NotNull
    public Preferences getInlineHelp() {
        return inlineHelp;
    }

    /**
     * Returns this object itself; PreferencesDialog reads it as a ReportChoice and writes back
     * through it.
     */
    public MutableReportChoice getSettingsView() {
        return this;
    }

    public boolean isSendStacktracesUnset() {
        return sendStacktraces2 == null;
    }

    public boolean isLicenseAgreementConfirmed() {
        return licenseAgreementConfirmed.getValue();
    }

    public void setLicenseAgreementConfirmed(boolean value) {
        licenseAgreementConfirmed.setValue(value);
    }

    public boolean isSendStacktracesBeta() {
        return sendStacktracesBeta.getValue();
    }

    public void setSendStacktracesBeta(boolean value) {
        sendStacktracesBeta.setValue(value);
    }

    /**
     * Does nothing if no password was ever found or created. The field is kept, so
     * getProxyPassword still returns the same object afterwards. ApplicationSettings.save calls
     * this after flushing and before writing the store.
     */
    public synchronized void forgetProxyPassword() {
        if (proxyPassword != null) {
            passwordStore.forget(proxyPassword);
        }
    }
}
