/*
 * Implements text view access over an SWT StyledText. The widget's IllegalArgumentException for
 * bad lines or offsets becomes a -1 result or an ignored call. Selecting and go-to-line both end
 * in scrollToReveal, which scrolls the range into view with a margin of a fifth of the view on
 * each side. It can also be limited to one vertical direction. Subclasses can change how the top
 * pixel is set, and can react after a scroll, through two protected hooks.
 */
package bravarix;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Text view access backed by a StyledText.
 *
 */
public class StyledTextAccess implements TextViewAccess {
  protected final StyledText styledText;

  /**
   * Create a new instance using the underlying StyledText.
   *
   * @param styledText the underlying text widget
   */
  public StyledTextAccess(@NotNull StyledText styledText) {
    this.styledText = styledText;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLineCount() {
    return styledText.getLineCount();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLine(int lineNr) {
    return styledText.getLine(lineNr);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCharCount() {
    return styledText.getCharCount();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLineAtOffset(int offset) {
    // An offset the widget rejects returns -1, as the interface documents.
    try {
      return styledText.getLineAtOffset(offset);
    } catch (IllegalArgumentException ex) {
      return -1;
    }
  }

  /**
   * {@inheritDoc}
   */

  @Override
  public int getOffsetAtLine(int lineNr) {
    // A line number equal to the line count is answered first with the character count, the end of
    // the text that the interface promises.
    if (lineNr == styledText.getLineCount()) {
      return styledText.getCharCount();
    }
    try {
      return styledText.getOffsetAtLine(lineNr);
    } catch (IllegalArgumentException ex) {
      return -1;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Point getSelection() {
    return styledText.getSelection();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSelectionText() {
    return styledText.getSelectionText();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSelection(int start, int end) {
    // 0 allows revealing in either vertical direction.
    setSelection(start, end, 0);
  }

  /**
   * Like {@link #setSelection(int, int)}, revealing the range only in the direction of
   * {@code firstChangedTopPixel} (0: any).
   */
  public void setSelection(int start, int end, int firstChangedTopPixel) {
    try {
      // The widget takes a start and a length. If it rejects the range, the exception is swallowed
      // before any scrolling happens.
      styledText.setSelectionRange(start, end - start);
      scrollToReveal(start, end, firstChangedTopPixel);
    } catch (IllegalArgumentException ex) {
      // ignore
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void selectAll() {
    styledText.invokeAction(ST.SELECT_ALL);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void gotoLine(int lineNr) {
    try {
      // Puts the caret at the line start and reveals that empty range; a line number the widget
      // rejects is ignored.
      int start = styledText.getOffsetAtLine(lineNr);
      styledText.setSelection(start);
      revealRange(start, start);
    } catch (IllegalArgumentException ex) {
      // ignore
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public Control getControl() {
    return styledText;
  }

  /**
   * Scroll so that the {@code (start, end)} range is revealed.
   */
  public void scrollToReveal(int start, int end, int firstChangedTopPixel) {
    // Requires start <= end; offsets outside 0..char count return without scrolling.
    Assertions.assertTrue(start <= end);

    if (start < 0 || start > styledText.getCharCount()) {
      return;
    }
    if (end > styledText.getCharCount()) {
      return;
    }

    Point startLocation = styledText.getLocationAtOffset(start);
    Point endLocation = styledText.getLocationAtOffset(end);
    // Locations give the top of a line, so adding the line height includes the bottom of the end
    // line.
    endLocation.y += styledText.getLineHeight(end);
    Rectangle viewRect = styledText.getClientArea();
    int leftMargin = styledText.getLeftMargin();
    // The left margin is excluded from the usable view width.
    viewRect.x += leftMargin;
    viewRect.width -= leftMargin;

    // Each side gets a margin of a fifth of the view. In a view 500 high, start y 40 becomes -60,
    // and end y 60 plus a line height of 20 becomes 180. That total of 240 fits, so scrollY = 60 -
    // 250 = -190.
    int marginX = viewRect.width / 5;
    int marginY = viewRect.height / 5;
    startLocation.x -= marginX;
    endLocation.x += marginX;
    startLocation.y -= marginY;
    endLocation.y += marginY;
    int totalWidth = endLocation.x - startLocation.x;
    int totalHeight = endLocation.y - startLocation.y;

    boolean changed = false;

    // Redraw stays off across both axes and is restored in finally, including after the
    // direction-mismatch return.
    styledText.setRedraw(false);
    try {

      //
      // Vertically scroll towards location.
      //

      int scrollY;
      // A range taller than the view, margins included, has its extended top put at the view top;
      // otherwise it is centred.
      if (totalHeight >= viewRect.height) {
        scrollY = startLocation.y;
      } else {
        scrollY = (startLocation.y + endLocation.y) / 2 - viewRect.height / 2;
      }

      if (scrollY != 0) {
        // skip if the scroll direction differs from the requested one
        if (firstChangedTopPixel != 0 && BitUtils.sign(scrollY) != BitUtils.sign(firstChangedTopPixel)) {
          return;
        }

        // changed records whether the top pixel actually differs afterwards, not only that a
        // scroll was requested.
        int oldTop = styledText.getTopPixel();
        setTopPixel(oldTop + scrollY);
        int newTop = styledText.getTopPixel();
        if (newTop != oldTop) {
          changed = true;
        }
      }

      //
      // Horizontally scroll towards location.
      //

      int scrollX;
      // A wide range aligns its extended left edge with the view; otherwise the extended right
      // edge is aligned with the view's right edge. For example, end x 300 with width 500 gives
      // -200.
      if (totalWidth >= viewRect.width) {
        scrollX = startLocation.x;
      } else {
        scrollX = endLocation.x - viewRect.width;
      }

      if (scrollX != 0) {
        int oldLeft = styledText.getHorizontalPixel();
        styledText.setHorizontalPixel(oldLeft + scrollX);
        int newLeft = styledText.getHorizontalPixel();
        if (newLeft != oldLeft) {
          changed = true;
        }
      }

      if (changed) {
        // Called only when at least one axis really moved.
        onScrolled();
      }
    } finally {
      styledText.setRedraw(true);
    }
  }

  /**
   * Hook through which subclasses can change how the vertical position is applied.
   */
  protected void setTopPixel(int topPixel) {
    styledText.setTopPixel(topPixel);
  }

  /**
   * Empty by default; subclasses can override it to react after scrollToReveal moves the view.
   */
  protected void onScrolled() {
  }

  /**
   * Scroll so that the {@code (start, end)} range is revealed.
   */
  private void revealRange(int start, int end) {
    scrollToReveal(start, end, 0);
  }
}
