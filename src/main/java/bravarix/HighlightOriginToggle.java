/*
 * A checkable action that flips the frame's highlight-origin setting. It keeps its check mark in
 * step by re-reading that setting on every "highlight-origin-changes" event.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class HighlightOriginToggle extends Action {
    private final BravaRixFrame frame;

    public HighlightOriginToggle(@NotNull BravaRixFrame frame) {
        this.frame = frame;
        setSelectable(true);
        setChecked(frame.isHighlightOrigin());
        frame.getEvents().subscribe(set -> setChecked(this.frame.isHighlightOrigin()), "highlight-origin-changes");
    }

    @Override
    protected void doPerform() {
        frame.setHighlightOrigin(!frame.isHighlightOrigin());
    }
}
