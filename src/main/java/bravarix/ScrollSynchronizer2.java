/*
 * Keeps the horizontal scroll offset of a group of text editors in step. synchronize gives each
 * editor its own synchronizer, which holds the text widgets of all the others, and hooks it to
 * both the editor's scroll listener and its horizontal scroll bar. onScroll then maps the editor's
 * offset onto each linked widget's scroll range through ScrollSynchronizer.interpolate.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;

public final class ScrollSynchronizer2 {
  private final StyledText editor;
  private final List linkedEditors;

  public static void synchronize(@NotNull GroupItem... owner) {
    for(GroupItem editor : owner) {
      List otherEditors = new ArrayList<>();

      for(GroupItem otherEditor : owner) {
        if (otherEditor != editor) {
          otherEditors.add(otherEditor.getTextWidget());
        }
      }

      final SpacedStyledText textWidget = editor.getTextWidget();
      final ScrollSynchronizer2 synchronizer = new ScrollSynchronizer2(textWidget, otherEditors);
      final Listener scrollListener = (event) -> synchronizer.onScroll();
      editor.addScrollListener((observer) -> synchronizer.onScroll());
      textWidget.getHorizontalBar().addListener(SWT.Selection, scrollListener);
    }
  }

  private int lastHorizontalPixel;

  public ScrollSynchronizer2(StyledText editor, List linkedEditors) {
    super();
    // Starts at -1 so the first onScroll does not match a stored offset and is always forwarded.
    this.lastHorizontalPixel = -1;
    this.editor = editor;
    this.linkedEditors = linkedEditors;
  }

  public void onScroll() {
    if (this.editor.isDisposed()) {
      return;
    }
    final int topPixel = this.editor.getHorizontalPixel();
    // Unchanged offsets are not forwarded, so repeated notifications for the same offset do
    // nothing. This includes notifications caused by a linked editor scrolling this one back.
    if (topPixel == this.lastHorizontalPixel) {
      return;
    }
    this.lastHorizontalPixel = topPixel;
    ScrollBar scrollBar = this.editor.getHorizontalBar();
    // The largest reachable offset is the bar maximum minus the thumb size, for example 1000 - 200
    // = 800.
    int maxTopPixel = scrollBar.getMaximum() - scrollBar.getThumb();
    Iterator iterator = this.linkedEditors.iterator();

    while(iterator.hasNext()) {
      StyledText linkedText = (StyledText)iterator.next();
      this.scrollTo(topPixel, maxTopPixel, linkedText);
    }
  }

  private void scrollTo(int topPixel, int maxTopPixel, StyledText linkedText) {
    ScrollBar scrollBar = linkedText.getHorizontalBar();
    int linkedMaxTopPixel = scrollBar.getMaximum() - scrollBar.getThumb();
    // Maps topPixel from the range 0 to maxTopPixel onto the linked editor's range 0 to
    // linkedMaxTopPixel.
    int targetTopPixel = maxTopPixel == 0 ? 0 : ScrollSynchronizer.interpolate(topPixel, 0, maxTopPixel, 0, linkedMaxTopPixel);
    linkedText.setHorizontalPixel(targetTopPixel);
    // Redraw followed by update repaints right away instead of waiting for the next paint cycle.
    linkedText.redraw();
    linkedText.update();
  }

}
