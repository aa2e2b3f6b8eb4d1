/*
 * Reacts to the preferences dialog closing. On any answer it releases the opener, so another
 * dialog can open later. On confirm it announces the change and, based on the dialog's flags,
 * refreshes progress or restarts the application.
 */
package bravarix;

class PreferencesDialogListener extends BackgroundTask {
    final PreferencesDialog dialog;
    final PreferencesOpener launcher;

    PreferencesDialogListener(PreferencesOpener launcher, PreferencesDialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    @Override
    public void handleOption(int answer) {
        // Cleared before the superclass handles the answer, so openPreferences no longer treats a
        // dialog as open.
        launcher.dialogParent = null;
        super.handleOption(answer);
    }

    @Override
    protected void onConfirm() {
        ApplicationSettings.TRACKER.fire("settings.preferences");

        if (dialog.isChangesApplied()) {
            launcher.application.getProgress().refresh();
        }

        // Checked after the refresh, so a dialog that set both flags gets both actions.
        if (dialog.isRestartNeeded()) {
            launcher.application.getLauncher().restart();
        }
    }
}
