/*
 * Runnable that copies whole left-side lines over a line range on the right side. It records both
 * sides' stamps at construction and does nothing if either stamp has changed, so stale line
 * numbers are never applied. lineCount must be positive and is package-visible so labels can be
 * pluralized.
 */
package bravarix;

class TextChangeApplier implements Runnable {

  private final int startLine;
  final int lineCount;
  private final int otherStart;
  private final int otherCount;
  private final DiffSide leftFile;
  private final DiffSide rightFile;
  private final long leftVersion;
  private final long rightVersion;

  protected TextChangeApplier(int startLine, int lineCount, DiffSide leftFile, int rightStart, int rightCount, DiffSide rightFile) {
    Assertions.assertTrue(lineCount > 0);

    this.startLine = startLine;
    this.lineCount = lineCount;
    this.otherStart = rightStart;
    this.otherCount = rightCount;
    this.leftFile = leftFile;
    this.rightFile = rightFile;
    
    this.leftVersion = leftFile.getStamp();
    this.rightVersion = rightFile.getStamp();
  }

  @Override
  public void run() {
    // Check version of source and target files:
    if (this.leftVersion != this.leftFile.getStamp() ||
        this.rightVersion != this.rightFile.getStamp())
    {
      // One of the files has changed meanwhile.
      return;
    }

    // Left-side text:
    int start0 = this.leftFile.getLineOffset(this.startLine);    
    int end0 = this.leftFile.getLineOffset(this.startLine + this.lineCount);    
    // The text is read back through the editor selection, which leaves the copied lines selected.
    this.leftFile.getEditor().setSelection(start0, end0);
    String head = this.leftFile.getEditor().getSelectionText();

    // If both ranges reach the end of their files, prepend a line delimiter.
    if (this.startLine + this.lineCount == this.leftFile.getLineCount() &&
        this.otherStart + this.otherCount == this.rightFile.getLineCount())
    {
      // When both ranges end at their file's end, the right document's delimiter is prepended to
      // the inserted text.
      head = this.rightFile.getDocument().getContent().getLineDelimiter() + head;
    }

    // Right-side update.
    int start1 = this.rightFile.getLineOffset(this.otherStart);
    int end1;
    // An otherCount of 0 means a pure insertion at start1 with nothing removed.
    if (this.otherCount > 0) {
      end1 = this.rightFile.getLineOffset(this.otherStart + this.otherCount);
    }
    else {
      end1 = start1;
    }
    this.rightFile.replaceText(start1, end1 - start1, head);
  }
}
