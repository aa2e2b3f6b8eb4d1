/*
 * Duplicates the current line, or the current selection if there is one, by inserting a copy of it
 * at the start of that text. The line's start and length come from LineUtils.currentLineRange,
 * used here as x offset and y length. The line delimiter is taken from the document content, so
 * the copy matches the text's existing line endings.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Ctrl+D: Duplicate the active line.
 */
final class DuplicateLineAction extends TextAction {

    public static void register(final @NotNull SpacedStyledText keyBindings) {
        keyBindings.addKeyBinding('d' | SWT.MOD1, new DuplicateLineAction());
    }

    private DuplicateLineAction() {
    }

    @Override
    protected boolean requiresEditable() {
        return true;
    }

    @Override
    protected void apply(final StyledText text) {
        final Point currentLineRange = LineUtils.currentLineRange(text);
        final boolean noSelection = (text.getSelectionCount() == 0);
        final String terminator = text.getContent().getLineDelimiter();
        // An empty line with no selection has nothing to copy, so only a delimiter is inserted and
        // then selected.
        if (currentLineRange.y == 0 && noSelection) {
            // Empty line range: just insert a line terminator.
            text.insert(terminator);
            text.setSelectionRange(currentLineRange.x, terminator.length());
            text.showSelection();
            return;
        }
        boolean isNewLine = false;
        // Without a selection the whole line is selected and a delimiter appended to the copy, so
        // the duplicate is a line of its own; a user selection is copied as it stands.
        if (noSelection) {
            // Setup so that the current line is selected and an extra (newline) handled below.
            text.setSelectionRange(currentLineRange.x, currentLineRange.y);
            isNewLine = true;
        }
        final Point selectedRange = text.getSelection();
        String selection = text.getSelectionText();
        if (isNewLine)
            selection += terminator;
        // Length 0 makes this a pure insert at the selection start. Example: line "abc" at offset
        // 10 with no selection inserts "abc" plus the delimiter at 10.
        text.replaceTextRange(selectedRange.x, 0, selection);
        text.showSelection();
    }

}
