/*
 * When performed, restores the inline help defaults in the given preferences and help-visibility
 * property through InlineHelpDialogs.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ResetHelpAction extends Action {
    private final Preferences preferences;
    private final PropertyValue showInlineHelp;

    public ResetHelpAction(@NotNull Preferences preferences, @NotNull PropertyValue showInlineHelp) {
        this.preferences = preferences;
        this.showInlineHelp = showInlineHelp;
    }

    @Override
    protected void doPerform() {
        InlineHelpDialogs.setInlineHelpDefaults(preferences, showInlineHelp);
    }
}
