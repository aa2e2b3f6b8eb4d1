/*
 * Reads and writes the avatar-loading flag directly on its node, with no cached copy.
 */
package bravarix;

public final class UiSettings {
    private final Preferences settings;

    public UiSettings(Preferences settings) {
        this.settings = settings;
    }

    public boolean isLoadGravatars() {
        // Returns true when the key is missing.
        return settings.getBoolean("loadGravatars", true);
    }

    public void setLoadGravatars(boolean loadGravatars) {
        settings.putBoolean("loadGravatars", loadGravatars);
    }
}
