/*
 * A dialog action that opens its URL in the browser and then calls the perform() hook.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog button that opens a URL in the browser, then runs {@link #perform()}.
 */
public class DialogContent extends Action {
    private final String url;
    private final String title;
    private final DialogListener2 owner;

    public DialogContent(@NotNull String label, @NotNull String url, @NotNull String title, @NotNull DialogListener2 owner) {
        super(label);
        this.url = url;
        this.title = title;
        this.owner = owner;
    }

    @Override
    protected final void doPerform() {
        if (!BrowserLauncher.open(url)) {
            // If the browser fails to open, the error dialog opens over the owner with a listener
            // that ignores the result.
            TaskFactory.showError("dgOpenBrowserFailed", title, "The browser could not be opened.", url, false, owner).open(result -> {});
        }
        // Runs whether or not the browser opened.
        perform();
    }

    protected void perform() {
    }
}
