/*
 * A checkable action that flips the frame's highlight-blame setting. It keeps its check mark in
 * step by re-reading that setting on every "highlight-blame-changes" event.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class HighlightBlameToggle extends Action {
    private final BravaRixFrame frame;

    public HighlightBlameToggle(@NotNull BravaRixFrame frame) {
        this.frame = frame;
        setSelectable(true);
        setChecked(frame.isHighlightBlame());
        frame.getEvents().subscribe(set -> setChecked(this.frame.isHighlightBlame()), "highlight-blame-changes");
    }

    @Override
    protected void doPerform() {
        frame.setHighlightBlame(!frame.isHighlightBlame());
    }
}
