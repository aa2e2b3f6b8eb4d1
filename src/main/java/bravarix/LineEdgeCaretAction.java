/*
 * Wraps the four Left/Right column actions so that, when smart home is on, the caret stops at the
 * edges of its line instead of crossing onto the next or previous line. register creates one
 * instance per key, each holding an ST action constant. apply checks the caret against the line
 * edge for that action and, if it is not blocked, invokes the same action. A plain arrow with a
 * selection is always passed straight through, so collapsing a selection still works at a line
 * edge.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Left/Right (also with Shift): when enabled, the caret does not move beyond the start or end of its line.
 */
final class LineEdgeCaretAction extends TextAction {

    /**
     * Holds an ST action constant rather than a key code; apply hands it unchanged to
     * invokeAction.
     */
    private final int keyCode;
    private final EditorSettings settings;

    /**
     * One instance per action, each bound to its own key combination.
     */
    public static void register(final @NotNull SpacedStyledText keyBindings, final @NotNull EditorSettings settings) {
        keyBindings.addKeyBinding(
                SWT.ARROW_LEFT, new LineEdgeCaretAction(ST.COLUMN_PREVIOUS, settings));
        keyBindings.addKeyBinding(
                SWT.ARROW_RIGHT, new LineEdgeCaretAction(ST.COLUMN_NEXT, settings));
        keyBindings.addKeyBinding(
                SWT.ARROW_LEFT | SWT.MOD2, new LineEdgeCaretAction(ST.SELECT_COLUMN_PREVIOUS, settings));
        keyBindings.addKeyBinding(
                SWT.ARROW_RIGHT | SWT.MOD2, new LineEdgeCaretAction(ST.SELECT_COLUMN_NEXT, settings));
    }

    private LineEdgeCaretAction(final int keyCode, final EditorSettings settings) {
        this.keyCode = keyCode;
        this.settings = settings;
    }

    @Override
    protected boolean requiresEditable() {
        // Only the caret or selection moves, so read-only text is allowed.
        return false;
    }

    @Override
    protected void apply(final StyledText text) {
        switch (keyCode) {
            // With an empty selection there is no break, so control falls into the edge check
            // shared with the Shift variant.
            case ST.COLUMN_PREVIOUS: {
                final Point selection = text.getSelection();
                if (selection.x != selection.y)
                    break;
            }
            case ST.SELECT_COLUMN_PREVIOUS:
                // At the line start the key press is swallowed; for example a caret at 100 on a
                // line starting at 100 stays put, while a caret at 101 moves to 100.
                if (settings.isSmartHome()) {
                    final int caret = text.getCaretOffset();
                    final int line = text.getLineAtOffset(caret);
                    final int lineBegin = text.getOffsetAtLine(line);
                    if (caret == lineBegin)
                        return;
                }
                break;
            case ST.COLUMN_NEXT: {
                final Point selection = text.getSelection();
                if (selection.x != selection.y)
                    break;
            }
            case ST.SELECT_COLUMN_NEXT:
                if (settings.isSmartHome()) {
                    final int caret = text.getCaretOffset();
                    final int line = text.getLineAtOffset(caret);
                    // The line's length excludes its delimiter, so the caret, and a Shift
                    // selection, stop before the line break.
                    final int lineEnd = text.getOffsetAtLine(line) + text.getLine(line).length();
                    if (caret == lineEnd)
                        return;
                }
                break;
        }
        // If we get here then just invoke the expected action.
        text.invokeAction(keyCode);
    }

}
