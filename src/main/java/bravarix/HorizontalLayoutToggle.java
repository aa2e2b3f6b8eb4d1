/*
 * A radio action bound to one layout value. Performing it sets the frame to that orientation. On
 * every "frame-layout-changed" event it is checked exactly when the frame's layout equals its
 * value. Performing an item that is already checked sets the same value again.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class HorizontalLayoutToggle extends Action {
    private final BravaRixFrame frame;
    private final boolean horizontal;

    public HorizontalLayoutToggle(@NotNull BravaRixFrame frame, boolean horizontal) {
        this.frame = frame;
        this.horizontal = horizontal;
        setSelectable(true);
        setRadioStyle(true);
        setChecked(frame.isHorizontalLayout() == horizontal);
        frame.getEvents().subscribe(set -> setChecked(this.frame.isHorizontalLayout() == this.horizontal), "frame-layout-changed");
    }

    @Override
    protected void doPerform() {
        frame.setHorizontalLayout(horizontal);
    }
}
