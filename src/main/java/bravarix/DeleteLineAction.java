package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Ctrl+Y: Delete the active line.
 */
final class DeleteLineAction extends TextAction {

    public static void register(final @NotNull SpacedStyledText keyBindings) {
        keyBindings.addKeyBinding('y' | SWT.MOD1, new DeleteLineAction());
    }

    private DeleteLineAction() {
    }

    @Override
    protected boolean requiresEditable() {
        return true;
    }

    @Override
    protected void apply(final StyledText text) {
        if (LineUtils.currentLineRange(text).y > 0) {
            if (text.getSelectionCount() == 0) {
                LineUtils.selectCurrentLine(text);
                // Delete the selected line; the delete below then removes its terminator.
                text.invokeAction(ST.DELETE_NEXT);
            }
        }
        // Delete the selection or the next character.
        text.invokeAction(ST.DELETE_NEXT);
    }

}
