/*
 * Modal, resizable dialog that shows the preference pages in a tree of cards. The constructor
 * builds every page object, and createPageContent places them, with the text editor page nested
 * under the user-interface page. When the shell is created, each page is filled from
 * GlobalSettings and the session options. Applying writes the pages back, and any CommandException
 * is shown as an error instead of propagating. The restart and applied flags collected while
 * saving are read later by PreferencesDialogListener.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class PreferencesDialog extends CardTreePage {

    private final GlobalSettings settings;
    private final VmOptions sessionContext;

    private final UiSettingsPage uiPage;

    private final BuiltInTextEditorsPage textComponentPage;

    private final ProxySettingsPanel proxyPanel;

    private final UpdateCheckOption updateCheckPanel;

    private final CrashFootprintOption listPanel;

    private final PropertiesDialog tempDirPanel;

    private final KeyboardShortcutsPage passwordPanel;

    /**
     * Set in saveToSettings with |=, so once true they stay true for the life of this dialog, even
     * across several applies.
     */
    private boolean restartNeeded;
    private boolean changesApplied;

    public PreferencesDialog(
            @NotNull GlobalSettings settings,
            @NotNull ResultCallback2 resultCallback,
            @NotNull VmOptions sessionContext,
            ShortcutRegistry shortcutRegistry,
            @NotNull Document preferencesDocument,
            @NotNull DialogListener2 helpProvider) {
        super(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE, "dgPreferences", resultCallback, helpProvider);
        this.settings = settings;
        this.sessionContext = sessionContext;

        setTitle("Preferences");
        bindSettings("preferences", preferencesDocument);

        // Width in pixels scaled for display density; a DPI factor of 2 gives 1000.
        int listWidth = 500 * ScaleUtil.getDpiFactor(getShell());

        uiPage = new UiSettingsPage();

        textComponentPage = new BuiltInTextEditorsPage();

        proxyPanel = new ProxySettingsPanel(
                UserIdentity.getName(),
                "The proxy is primarily used for the " + ProductTexts.getProxyPurpose() + ". "
                        + "It will also be used for Git HTTP(s) connections if no reasonable system proxy configuration seems to be present already (see documentation for details).",
                listWidth);

        updateCheckPanel = new UpdateCheckOption(false, false, true, BuildInfo.getInstance().isTrial());

        listPanel = new CrashFootprintOption(CrashReportingPage.getDialogTitle(), CrashReportingPage.getFootprintHint(), BuildInfo.getInstance().isTrial());

        tempDirPanel = new PropertiesDialog(listWidth, helpProvider);

        passwordPanel = new KeyboardShortcutsPage(shortcutRegistry.getAssignments(), shortcutRegistry.getResolver(), shortcutRegistry.getSaver(), getActionContext());
    }

    @Override
    protected void createPageContent(@NotNull Composite panel) {
        // The card returned here becomes the parent of the text editor page, which nests it in the
        // tree.
        Card parent = addPage(uiPage, null, panel);
        addPage(textComponentPage, parent, panel);
        // This field holds the keyboard shortcuts page built from the shortcut registry.
        addPage(passwordPanel, null, panel);
        addPage(proxyPanel, null, panel);
        addPage(updateCheckPanel, null, panel);
        addPage(listPanel, null, panel);
        addPage(tempDirPanel, null, panel);
    }

    @Override
    protected void applyChanges() {
        try {
            saveToSettings();
            // Runs only when saveToSettings did not throw.
            super.applyChanges();
        } catch (CommandException e) {
            ErrorReporter.showError(e, false, getContext());
        }
    }

    @Override
    protected void onShellCreated(@NotNull Shell shell) {
        super.onShellCreated(shell);
        // The pages are filled every time a shell is created, after the superclass has handled it.
        loadFromSettings();
    }

    public boolean isRestartNeeded() {
        return restartNeeded;
    }

    public boolean isChangesApplied() {
        return changesApplied;
    }

    private void loadFromSettings() {
        uiPage.loadSettings(settings.getDateFormat(), settings.getUiSettings());
        textComponentPage.applyState(settings.getGlobalTextComponentSettings());
        proxyPanel.load(settings.getProxy(), new HttpContext(settings.getProxyPassword(), getActionContext()));
        updateCheckPanel.loadFrom(settings.getUpdateCheck());
        listPanel.setFromChoice((ReportChoice) settings.getSettingsView());
        tempDirPanel.loadFrom(sessionContext);
    }

    private void saveToSettings() throws CommandException {
        // Page controls are read here, so saving must happen on the UI thread.
        UiThread.assertUiThread();

        // The pages check their values as they write them; a first write to a scratch node lets a
        // refused value leave every setting as it was.
        Preferences scratch = ConfigSection.createRoot();
        uiPage.saveSettings(new DateFormatSettings(scratch), new UiSettings(scratch));
        textComponentPage.restoreState(new ThemeSettings(scratch));
        proxyPanel.save(new AuthContext(scratch));

        // These writes run only after all three trial writes above have passed. The update check
        // and report choice below have no trial write.
        uiPage.saveSettings(settings.getDateFormat(), settings.getUiSettings());
        textComponentPage.restoreState(settings.getGlobalTextComponentSettings());
        proxyPanel.save(settings.getProxy());
        updateCheckPanel.saveTo(settings.getUpdateCheck());
        listPanel.exportTo(settings.getSettingsView());

        passwordPanel.dispose();

        if (tempDirPanel != null) {
            BooleanFlag changesFlag = new BooleanFlag();
            BooleanFlag restartFlag = new BooleanFlag();
            tempDirPanel.saveTo(sessionContext, changesFlag, restartFlag);
            // For example, if a first apply needs a restart and a second does not, restartNeeded
            // stays true.
            changesApplied |= changesFlag.isSet();
            restartNeeded |= restartFlag.isSet();
        }
    }
}
