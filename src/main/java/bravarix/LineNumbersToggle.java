/*
 * A checkable action that flips the frame's line-number setting and updates its check mark from
 * the frame's "show-line-numbers" event.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class LineNumbersToggle extends Action {
    private final BravaRixFrame frame;

    public LineNumbersToggle(@NotNull BravaRixFrame frame) {
        this.frame = frame;
        setSelectable(true);
        setChecked(frame.isShowLineNumbers());
        frame.getEvents().subscribe(set -> setChecked(this.frame.isShowLineNumbers()), "show-line-numbers");
    }

    @Override
    protected void doPerform() {
        frame.setShowLineNumbers(!frame.isShowLineNumbers());
    }
}
