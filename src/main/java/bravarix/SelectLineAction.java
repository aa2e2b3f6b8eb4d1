/*
 * Makes copy and cut act on the whole current line when nothing is selected, then runs the
 * standard ST copy or cut action. register creates one copy and one cut instance and binds each of
 * them to two key combinations, though the Insert and Delete bindings are added only off Mac. The
 * stored value is the ST action to invoke.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Ctrl+C/X.
 * Copy/cut the active line if nothing is selected (except on Mac also Ctrl+Ins/Shift+Del).
 */
final class SelectLineAction extends TextAction {

    private final int keyCode;

    public static void register(final @NotNull SpacedStyledText keyBindings) {
        final SelectLineAction copyAction = new SelectLineAction(ST.COPY);
        final SelectLineAction cutAction = new SelectLineAction(ST.CUT);
        keyBindings.addKeyBinding('C' | SWT.MOD1, copyAction);
        keyBindings.addKeyBinding('X' | SWT.MOD1, cutAction);
        if (!Platform2.isMac()) {
            keyBindings.addKeyBinding(SWT.INSERT | SWT.MOD1, copyAction);
            keyBindings.addKeyBinding(SWT.DEL | SWT.MOD2, cutAction);
        }
    }

    private SelectLineAction(final int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    protected boolean requiresEditable() {
        // Copy only reads the text, so only cut demands an editable control.
        return keyCode == ST.CUT;
    }

    @Override
    protected void apply(final StyledText text) {
        // An existing selection is used as it stands, even when it covers only part of a line.
        if (text.getSelectionCount() == 0) {
            selectWholeLine(text);
        }
        text.invokeAction(keyCode);
    }

    private static void selectWholeLine(final StyledText text) {
        final int caretOffset = text.getCaretOffset();
        final int lineIndex = text.getLineAtOffset(caretOffset);
        final int firstColumn = text.getOffsetAtLine(lineIndex);
        final int lastColumn;
        // The last line has no following line, so its selection runs to the end of the text; any
        // other line ends at the next line's start and takes its delimiter along. Example: in
        // "ab\ncd", a caret at 1 selects 0 to 3, "ab\n", and a caret at 4 selects 3 to 5.
        if (lineIndex == text.getLineCount() - 1) {
            lastColumn = text.getCharCount();
        } else {
            lastColumn = text.getOffsetAtLine(lineIndex + 1);
        }
        text.setSelection(firstColumn, lastColumn);
    }

}
