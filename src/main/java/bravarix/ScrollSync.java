/*
 * Detects changes in a StyledText's top pixel and lets callers move it to a given pixel. Input,
 * resize and scrollbar events all go to one handler. It compares the current top pixel with the
 * last one seen and, on a change, queues the listener through UiThread.runLater. scrollToPixel
 * updates the same remembered value, so later events see no change and do not report a
 * programmatic scroll as a new one.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;

public final class ScrollSync {
  private final StyledText textWidget;
  /**
   * Last top pixel seen or set; starts at 0 and is shared by the event handler and scrollToPixel.
   */
  private int lastTopPixel;

  public ScrollSync(@NotNull StyledText textWidget) {
    if (textWidget == null) {
      $$$reportNull$$$0(0);
    }

    this.textWidget = textWidget;
  }

  public void addScrollListener(@NotNull final Runnable listener) {
    if (listener == null) {
      $$$reportNull$$$0(1);
    }

    Listener handler = new Listener() {
      public void handleEvent(Event event) {
        // mouse moves only count while a button is held (dragging)
        if (event.type != SWT.MouseMove || (event.stateMask & SWT.BUTTON_MASK) != 0) {
          int topPixel = ScrollSync.this.textWidget.getTopPixel();
          if (ScrollSync.this.lastTopPixel != topPixel) {
            ScrollSync.this.lastTopPixel = topPixel;
            UiThread.runLater(listener, ScrollSync.this.textWidget);
          }

        }
      }
    };
    // Mouse, key and resize events catch scrolling that bypasses the scrollbar, such as dragging a
    // selection or moving the caret.
    this.textWidget.addListener(SWT.MouseDown, handler);
    this.textWidget.addListener(SWT.MouseMove, handler);
    this.textWidget.addListener(SWT.MouseUp, handler);
    this.textWidget.addListener(SWT.KeyDown, handler);
    this.textWidget.addListener(SWT.KeyUp, handler);
    this.textWidget.addListener(SWT.Resize, handler);
    ScrollBar scrollBar = this.textWidget.getVerticalBar();
    // SWT returns null here for a StyledText created without a vertical scrollbar.
    if (scrollBar != null) {
      scrollBar.addListener(SWT.Selection, handler);
    }

  }

  public boolean scrollToPixel(int topPixel) {
    // Re-read first in case the widget moved without any event reaching the handler.
    this.lastTopPixel = this.textWidget.getTopPixel();
    if (topPixel == this.lastTopPixel) {
      return false;
    } else {
      this.textWidget.setTopPixel(topPixel);
      // Read back rather than assuming topPixel, since the widget may clamp it; for example,
      // asking for 5000 in a shorter document stores the top the widget actually settled on.
      this.lastTopPixel = this.textWidget.getTopPixel();
      // Flushes pending paints at once rather than waiting for the event loop.
      this.textWidget.update();
      return true;
    }
  }

  private static void $$$reportNull$$$0(int index) {
    String message = "Argument %s for @NotNull parameter must not be null";
    throw new IllegalArgumentException(String.format(message, "0"));
  }
}
