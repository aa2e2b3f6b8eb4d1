/*
 * Opens the preferences dialog and keeps only one open at a time. While one is open, dialogParent
 * holds its listener, and a second request brings the existing one to the front.
 * PreferencesDialogListener clears dialogParent once the dialog answers.
 */
package bravarix;

import com.miratra.bravarix.AppContext;
import org.jetbrains.annotations.NotNull;

public final class PreferencesOpener {
    final AppContext application;

    private final ResultCallback2 preferencesState = new ResultCallback2();
    /**
     * Package-private so that PreferencesDialogListener can reset it to null.
     */
    DialogListener2 dialogParent;

    public PreferencesOpener(@NotNull AppContext application) {
        this.application = application;
    }

    public void openPreferences(@NotNull DialogListener2 listener) {
        UiThread.assertUiThread();

        // only one instance should be active at a time
        if (dialogParent != null) {
            // Brings the already open dialog forward and ignores the new listener.
            ShellTracker.activate(dialogParent);
            return;
        }
        dialogParent = listener;

        ApplicationSettings applicationSettings = application.getSession();
        // Initial values for the dialog come from the dialog settings held in the view settings.
        Document initialValues = applicationSettings.getViewSettings().getDialogSettings().getDocument();
        PreferencesDialog dialog = new PreferencesDialog(
                applicationSettings.getPreferences(),
                preferencesState,
                application.getProgress(),
                application.getFileTree(),
                initialValues,
                listener);
        dialog.open(new PreferencesDialogListener(this, dialog));
    }
}
