/*
 * Handles Home and End, with and without Shift, plus MOD1+Left on Mac, choosing between line-wide
 * and document-wide movement from EditorSettings. register builds one instance per key
 * combination, and each constructor binds itself to the SpacedStyledText, so the instances need
 * not be kept. apply dispatches on the stored combination. End keys go straight to a StyledText
 * action, while Home keys go through moveToLineStart, which adds the smart jump to the end of the
 * line's indent. Settings are read on every key press, so changed preferences apply without
 * registering again.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Home (smart)
 */
final class AutoIndentAction extends TextAction {

    /**
     * Queried in apply and moveToLineStart each time a key is pressed, never cached.
     */
    private final EditorSettings settings;
    /**
     * The full key combination including modifier bits; apply compares it with == against each
     * combination, so an instance only reacts to the one it was bound with.
     */
    private final int keyCode;

    /**
     * Four bindings everywhere, plus two MOD1+Left bindings added only on Mac.
     */
    public static void register(final @NotNull SpacedStyledText keyBindings, final @NotNull EditorSettings settings) {
        new AutoIndentAction(SWT.HOME, keyBindings, settings);
        new AutoIndentAction(SWT.HOME | SWT.MOD2, keyBindings, settings);
        new AutoIndentAction(SWT.END, keyBindings, settings);
        new AutoIndentAction(SWT.END | SWT.MOD2, keyBindings, settings);
        if (Platform2.isMac()) {
            new AutoIndentAction(SWT.ARROW_LEFT | SWT.MOD1, keyBindings, settings);
            new AutoIndentAction(SWT.ARROW_LEFT | SWT.MOD1 | SWT.MOD2, keyBindings, settings);
        }
    }

    private AutoIndentAction(final int keyCode, final SpacedStyledText keyBindings, final EditorSettings settings) {
        this.settings = settings;
        this.keyCode = keyCode;
        // Binding happens here, so an instance is active as soon as it is constructed.
        keyBindings.addKeyBinding(keyCode, this);
    }

    @Override
    protected boolean requiresEditable() {
        // Only the caret and selection change, so the action also runs when the text is read-only.
        return false;
    }

    @Override
    protected void apply(final StyledText text) {
        if (keyCode == SWT.HOME) {
            // With Home set to reach the document start, the smart indent logic is bypassed
            // entirely.
            if (!settings.isHomeEndToLineNotDocument()) {
                text.invokeAction(ST.TEXT_START);
                return;
            }
            moveToLineStart(text, false);
        } else if (keyCode == (SWT.HOME | SWT.MOD2)) {
            if (!settings.isHomeEndToLineNotDocument()) {
                text.invokeAction(ST.SELECT_TEXT_START);
                return;
            }
            moveToLineStart(text, true);
        } else if (keyCode == SWT.END) {
            // End has no smart variant; only the line-not-document setting decides between line
            // end and text end.
            text.invokeAction(settings.isHomeEndToLineNotDocument() ? ST.LINE_END : ST.TEXT_END);
        } else if (keyCode == (SWT.END | SWT.MOD2)) {
            text.invokeAction(settings.isHomeEndToLineNotDocument() ? ST.SELECT_LINE_END : ST.SELECT_TEXT_END);
        } else if (keyCode == (SWT.ARROW_LEFT | SWT.MOD1)) {
            // Unlike plain Home, this skips the line-not-document check, so with smart home on it
            // jumps within the line even when Home would go to the document start.
            moveToLineStart(text, false);
        } else if (keyCode == (SWT.ARROW_LEFT | SWT.MOD1 | SWT.MOD2)) {
            moveToLineStart(text, true);
        }
    }

    /**
     * With smart home on, toggles between the end of the indent and column zero. Example: line "
     * foo" starting at offset 100 has indent 4; caret at 106 goes to 104, caret anywhere from 101
     * to 104 goes to 100, and caret at 100 goes to 104.
     */
    private void moveToLineStart(final StyledText st, final boolean select) {
        if (!settings.isSmartHome()) {
            final int action;
            if (settings.isHomeEndToLineNotDocument()) {
                action = select ? ST.SELECT_LINE_START : ST.LINE_START;
            } else {
                action = select ? ST.SELECT_TEXT_START : ST.TEXT_START;
            }
            st.invokeAction(action);
            return;
        }

        final int oldCaret = st.getCaretOffset();

        // Find the line's indent.
        final int line = st.getLineAtOffset(oldCaret);
        final String content = st.getLine(line);
        int indent = 0;
        // A line made only of indent characters gives an indent equal to its length, so the target
        // is the line end.
        for (int i = 0; i < content.length() && LineUtils.isIndentChar(content.charAt(i)); ++i) {
            indent++;
        }

        final int lineStart = st.getOffsetAtLine(line);
        int newCaret = lineStart + indent;
        // The strict > excludes column zero itself, which is what lets a second press from the
        // line start go back to the indent end.
        if (oldCaret > lineStart && oldCaret <= newCaret) {
            // If we're within the indented region then go to the line start.
            newCaret = lineStart;
        }

        int anchor = newCaret;
        if (select) {
            // Find the correct end of the current selection, and only move the caret (which serves as the cursor).
            final Point selection = st.getSelection();
            // Keeps as anchor the selection end the caret is not on; with no selection x and y
            // both equal the old caret, so the anchor becomes the old caret.
            anchor = (selection.x == oldCaret) ? selection.y : selection.x;
        }
        // newCaret is passed second as the moving end; without select the anchor equals newCaret,
        // giving an empty selection there.
        st.setSelection(anchor, newCaret);
    }

}
