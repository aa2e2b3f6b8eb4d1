/*
 * Holds the current whitespace mode and notifies its listeners only when setMode stores a
 * different instance. Comparing by identity works because WhitespaceMode allows only its three
 * constants.
 */
package bravarix;

public class WhitespaceModeModel {
    private final ListenerList listeners = new ListenerList();

    private WhitespaceMode mode;

    /**
     * Default mode is NONE
     */
    public WhitespaceModeModel() {
        mode = WhitespaceMode.NONE;
    }

    @Override
    public String toString() {
        return mode.toString();
    }

    public WhitespaceMode getMode() {
        return mode;
    }

    public void setMode(WhitespaceMode newValue) {
        if (mode == newValue) {
            return;
        }
        mode = newValue;

        listeners.fireChanged(this);
    }
}
