package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Reports scrolling that no scroll event announces (caret moves, programmatic reveals): on each
 * paint the top pixel is compared with the last one seen.
 */
final class ScrollTracker {
  private final GroupItem group;
  private final StyledText text;
  private int lastTopPixel;

  ScrollTracker(@NotNull GroupItem group, @NotNull StyledText text) {
    this.group = group;
    this.text = text;
    text.addListener(SWT.Paint, e -> {
      final int topPixel = text.getTopPixel();
      if (topPixel != lastTopPixel) {
        lastTopPixel = topPixel;
        group.notifyScrolled();
      }
    });
  }

  void reset() {
    lastTopPixel = text.getTopPixel();
  }
}
