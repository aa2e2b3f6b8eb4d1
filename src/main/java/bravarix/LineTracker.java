/*
 * Walks a string one character at a time, tracking line count, column and line start as the caller
 * advances through increasing indexes.
 */
package bravarix;

class LineTracker {
    private final String text;
    private int lastIndex = -1;

    private boolean lastWasCr;
    private boolean lastWasLf;
    int lineCount;
    int column = -1;
    int lineStart = -1;
    boolean atEnd;
    boolean lineEnded;

    public LineTracker(String text) {
        this.text = text;
    }

    public void advanceTo(int index) {
        for(int i = lastIndex + 1; i <= index; i++) {
            // CRLF counts as one line end: a line ends at the index after an LF, or after a lone
            // CR. Example "a\r\nb": index 3 gets lineCount 1 and column 0.
            lineEnded = lastWasLf || (lastWasCr && (i >= text.length() || text.charAt(i) != '\n'));

            if(lineEnded) {
                lineStart = i;
                lineCount = lineCount + 1;
                column = 0;
            } else {
                column++;
            }

            if(i >= text.length()) {
                atEnd = true;
                break;
            }

            lastWasCr = text.charAt(i) == '\r';
            lastWasLf = text.charAt(i) == '\n';
        }

        lastIndex = index;
    }
}
