/*
 * Action ids for moving to the previous and the next change.
 */
package bravarix;

public final class NavigationKeys {
    public static final ActionId PREVIOUS_CHANGE = ActionId.of("navigate-previousChange");
    public static final ActionId NEXT_CHANGE = ActionId.of("navigate-nextChange");

    private NavigationKeys() {
    }
}
