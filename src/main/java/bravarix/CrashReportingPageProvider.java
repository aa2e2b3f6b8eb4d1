/*
 * Blocking task that creates the crash reporting page with the UI thread's action context, passing
 * on the preview flag and the settings given by shouldPrompt.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class CrashReportingPageProvider extends BlockingTask {
    final boolean previewBuild;
    final CrashReportSettings settings;

    CrashReportingPageProvider(final boolean previewBuild, final CrashReportSettings settings) {
        this.previewBuild = previewBuild;
        this.settings = settings;
    }

    @Override
    protected @NotNull Dialog createTask() {
        final ActionContext scheduler = UiThread.getActionContext();
        return new CrashReportingPage(
                previewBuild,
                settings,
                scheduler);
    }
}
