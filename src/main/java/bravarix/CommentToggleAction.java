package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Backspace: hungry deletion of indentation spaces and of whitespace before a line break.
 */
final class CommentToggleAction extends TextAction {

    private static final Logger LOG = LoggerFactory.getLogger("sc.text.hungryBackspace");
    private final EditorSettings settings;

    public static void register(final @NotNull SpacedStyledText keyBindings, final EditorSettings settings) {
        keyBindings.addKeyBinding(SWT.BS, new CommentToggleAction(settings));
    }

    private CommentToggleAction(final EditorSettings settings) {
        this.settings = settings;
    }

    @Override
    protected boolean requiresEditable() {
        return true;
    }

    @Override
    protected void apply(final StyledText st) {

        // <sc.hungryBackspace>
        if (st.getSelectionCount() == 0) {
            final int caretO = st.getCaretOffset();
            final int lineAO = st.getLineAtOffset(caretO);
            final int firstCILO = st.getOffsetAtLine(lineAO);  // first column in line (offset)
            if (st.getEditable()) {
                if (caretO > firstCILO) {
                    // If we get here, we are trying to delete a character in the middle or beyond the first column in a line.

                    // Get the partial curent line, left of the caret.
                    final String partialLine = st.getText(firstCILO, caretO - 1);

                    if (settings.isTabToSpaces() && StringUtil.consistsOf(partialLine, ' ')) {
                        // If we get here, the text left of the caret consists only of spaces,
                        // so select back to the previous tab stop.
                        final int spacesCount = partialLine.length();
                        final int tabCharacterCount = Math.max(1, st.getTabs());
                        st.setSelection(caretO, firstCILO + (spacesCount - 1) / tabCharacterCount * tabCharacterCount);
                    }
                } else {
                    if (lineAO > 0) {
                        // If we get here, we are trying to delete a character in the FIRST column of the FIRST PART of the line (and at least 2 lines exist).

                        // Find first-column in previous line.
                        final int firstCILO_p = st.getOffsetAtLine(lineAO - 1);  // first column in previous line

                        int i = (caretO - 1);
                        loop1m:
                        {
                            while (i >= firstCILO_p) {
                                final String ch = st.getTextRange(i, 1);
                                if ("\n\r".indexOf(ch.charAt(0)) < 0)
                                    break loop1m;
                                --i;
                            }
                        }
                        final String s = " \t";
                        loop2m:
                        {
                            while (i >= firstCILO_p) {
                                final String ch = st.getTextRange(i, 1);  // ch is a string with ONLY one character
                                if (s.indexOf(ch.charAt(0)) < 0)
                                    break loop2m;
                                --i;
                            }
                        }
                        i = (i + 1);  // correct i with ++ (just after the BREAK)

                        // Select characters from caret to the new calculate position (i).
                        try {
                            st.setSelection(caretO, i);  // changes caret location as well
                        }
                        catch (final IllegalArgumentException ane) {
                            LOG.error("caretO=" + caretO + " lineAO=" + lineAO + " firstCILO=" + firstCILO + " firstCIPLO=" + firstCILO_p + " i=" + i);
                            final String currentPartialLine = st.getTextRange(firstCILO_p, caretO-firstCILO_p);
                            LOG.error(TextUtils.describe(currentPartialLine), ane);
                        }
                    }
                }
            }
        }
        // </sc.hungryBackspace>


        // If we get here then just invoke the expected action.
        st.invokeAction(ST.DELETE_PREVIOUS);
    }

}
