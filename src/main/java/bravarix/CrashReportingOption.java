/*
 * Report choice for the crash reporting page that always reports itself as selected and takes its
 * default file name from the page's settings.
 */
package bravarix;

class CrashReportingOption implements ReportChoice {
    final CrashReportingPage dialog;

    CrashReportingOption(final CrashReportingPage dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public String defaultFileName() {
        return dialog.settings.defaultFileName();
    }
}
