/*
 * Sizes, lays out and paints a composite that holds an optional top control, an optional toggle
 * strip with a one-pixel separator, a content widget and a main control, and draws its own border
 * lines. Subclasses supply the children through the three create methods, and initControls builds
 * them and fixes which borders show. The container gets a PanelLayout built on this panel, while
 * computePanelSize and layoutChildren turn the stored widths and heights into a size and child
 * bounds. paintBorders uses the same arithmetic to draw lines and clear the gaps no child covers.
 * Each setter stores its value and relayouts only when the value changes.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractMarginPanel implements ArchiveInfo {
  private final Composite container;
  private final PanelColors colors;
  private final boolean withSeparator;

  /**
   * Toggle strip width in unscaled units, 8 with a separator and 0 without; every use multiplies
   * it by scale.
   */
  private final int extraWidth;
  private final int separatorWidth;
  /**
   * DPI factor that also scales the 200x100 minimum size and the 5-unit gap below the top control.
   */
  private final int scale;

  private Control topControl;
  private ToggleArea toggle;
  private ContentWidget content;
  private Control mainControl;

  private boolean contentVisible = true;
  private boolean leftSide = true;
  private int contentWidth;
  private int sectionHeight;
  private int separatorHeight;
  /**
   * Read once by initControls; any non-null value removes the side border lines and the one-pixel
   * insets around content and main control.
   */
  private Boolean visibilityOverride;
  private boolean showTopBorder;
  private boolean showBottomBorder;
  private boolean bottomLineHidden;

  @Nullable
  protected abstract Control createTopControl(@NotNull Composite parent);

  @NotNull
  protected abstract Control createMainControl(@NotNull Composite parent);

  @NotNull
  protected abstract ContentWidget createContent(@NotNull Composite parent);

  /**
   * Children are not created here; initControls does that through the abstract factories, and
   * getContent asserts it has run.
   */
  protected AbstractMarginPanel(@NotNull Composite parent, @NotNull PanelColors colors, boolean withSeparator) {
    assert parent != null;
    assert colors != null;

    this.colors = colors;
    this.withSeparator = withSeparator;

    // With a separator at scale 2 the strip and separator together take (8 + 1) * 2 = 18 pixels.
    extraWidth = withSeparator ? 8 : 0;
    separatorWidth = withSeparator ? 1 : 0;

    // NO_BACKGROUND means the container is not cleared before painting, so paintBorders fills the
    // uncovered gaps with the background itself.
    container = new Composite(parent, SWT.NO_BACKGROUND);
    container.setLayout(new PanelLayout(this));
    container.addListener(SWT.Paint, this::paintBorders);
    scale = ScaleUtil.getDpiFactor(container);
  }

  @Override
  public final boolean isDisposed() {
    return container.isDisposed();
  }

  /**
   * Its result is read only once, in initControls, so later changes to it have no effect.
   */
  @Nullable
  protected Boolean getVisibilityOverride() {
    return null;
  }

  protected boolean hasTopBorder() {
    return true;
  }

  protected boolean hasBottomBorder() {
    return true;
  }

  public final boolean hasTopControl() {
    return topControl != null;
  }

  public final void setLeftSide(boolean leftSide) {
    if (leftSide == this.leftSide) {
      return;
    }

    this.leftSide = leftSide;

    relayout();
  }

  /**
   * Hiding content also removes contentWidth from the computed width and from the main control's
   * offset.
   */
  protected void setContentVisible(boolean contentVisible) {
    if (contentVisible == this.contentVisible) {
      return;
    }

    this.contentVisible = contentVisible;
    content.setVisible(contentVisible);

    relayout();
  }

  @Nullable
  public final ToggleArea getToggle() {
    return toggle;
  }

  @NotNull
  public final ContentWidget getContent() {
    assert content != null;
    return content;
  }

  protected final void setContentWidth(int contentWidth) {
    if (contentWidth == this.contentWidth) {
      return;
    }

    this.contentWidth = contentWidth;

    relayout();
  }

  protected final void setSectionHeight(int sectionHeight) {
    if (sectionHeight == this.sectionHeight) {
      return;
    }

    this.sectionHeight = sectionHeight;

    relayout();
  }

  protected final void setSeparatorHeight(int separatorHeight) {
    if (separatorHeight == this.separatorHeight) {
      return;
    }

    this.separatorHeight = separatorHeight;

    relayout();
  }

  /**
   * The same 5 * scale gap that separates the top control from the section below it.
   */
  public final int getGap() {
    return 5 * scale;
  }

  public final int getTopControlHeight() {
    return topControl != null ? topControl.getSize().y : 0;
  }

  /**
   * Children are created in this order, which also sets their order among the container's
   * children.
   */
  protected final void initControls() {
    topControl = createTopControl(container);
    toggle = withSeparator ? new ToggleArea(container) : null;
    mainControl = createMainControl(container);
    content = createContent(container);

    // A top control forces both border lines on, whatever the override or hasTopBorder return.
    boolean overrideTopZeroMargin = topControl != null;

    visibilityOverride = getVisibilityOverride();

    // For example, an override of TRUE with no top control gives no top border, while a null
    // override leaves the choice to hasTopBorder.
    showTopBorder = overrideTopZeroMargin || visibilityOverride == null && hasTopBorder();
    showBottomBorder = overrideTopZeroMargin || visibilityOverride == null && hasBottomBorder();
  }

  public final Composite getContainer() {
    return container;
  }

  protected final void refreshContainer() {
    container.update();
  }

  public final Display getDisplay() {
    return container.getDisplay();
  }

  public final boolean isContainerVisible() {
    return container.isVisible();
  }

  public final Point getContainerSize() {
    return container.getSize();
  }

  public final void setContainerSize(@NotNull Point size) {
    assert size != null;

    container.setSize(size);
  }

  /**
   * Unlike relayout this lays out all descendants as changed and does not call redraw.
   */
  public void setBottomLineHidden(boolean hidden) {
    if (bottomLineHidden == hidden) {
      return;
    }

    bottomLineHidden = hidden;
    container.layout(true, true);
  }

  private void relayout() {
    container.layout();
    container.redraw();
  }

  /**
   * Example at scale 1 with a separator, visible content of width 40, no top control and a top
   * border: width 200 + 8 + 1 + 40 + 2 = 251, height 100 + 1 = 101.
   */
  Point computePanelSize() {
    int width = 200 * scale;
    int height = 100 * scale;

    if (topControl != null) {
      height += LayoutUtil.getSize(topControl, false).y + 5 * scale;
    }

    if (showTopBorder) {
      height++;
    }

    width += extraWidth * scale;
    width += separatorWidth * scale;

    if (contentVisible) {
      width += contentWidth;
    }

    // Two pixels for the left and right border lines.
    width += 2;

    return new Point(width, height);
  }

  /**
   * Example at scale 1, width 300, left side, separator, content width 40, null override: toggle
   * at x 0, main starts at 9 with width 291, content goes at x 10, then main at x 51 with width
   * 248.
   */
  final void layoutChildren() {
    Point size = container.getSize();

    // On the right side the toggle sits at the right edge and the other children start at x 0.
    int toggleX = leftSide ? 0 : size.x - extraWidth * scale;
    int mainWidth = size.x - (extraWidth + separatorWidth) * scale;
    int startX = leftSide ? (extraWidth + separatorWidth) * scale : 0;

    int topControlHeight = 0;
    if (topControl != null) {
      topControlHeight = LayoutUtil.getSize(topControl, false).y;

      LayoutUtil.setBounds(startX, 0, mainWidth, topControlHeight, topControl);

      // From here on this value is the y offset for everything below the top control, gap
      // included.
      topControlHeight += 5 * scale;
    }
    if (toggle != null) {
      // The toggle is only sectionHeight tall; paintBorders clears the strip below it.
      LayoutUtil.setBounds(toggleX, topControlHeight, extraWidth * scale, sectionHeight, toggle);
    }
    // Skip the row taken by the top border line.
    if (showTopBorder) {
      topControlHeight++;
    }

    if (contentVisible) {
      if (visibilityOverride == null) {
        // One pixel for the left border line drawn before the content.
        startX++;
        mainWidth--;
      }

      // Content height is separatorHeight, matching the horizontal line paintBorders draws under
      // it.
      LayoutUtil.setBounds(startX, topControlHeight, contentWidth, separatorHeight, content);
      startX += contentWidth;
      mainWidth -= contentWidth;
    }

    int mainHeight = size.y - topControlHeight;
    if (showBottomBorder && !bottomLineHidden) {
      mainHeight--;
    }

    // One pixel for the left line before the main control, two in total for both side lines.
    if (visibilityOverride == null) {
      startX++;
      mainWidth -= 2;
    }

    LayoutUtil.setBounds(startX, topControlHeight, mainWidth, mainHeight, mainControl);
  }

  /**
   * Draws the border lines in the border colour, then fills, in the container background, the
   * strip below the toggle section, the separator column, the gap under a top control and the area
   * below the content.
   */
  private void paintBorders(Event event) {
    event.gc.setBackground(colors.getBorderColor(container));

    Point size = container.getSize();

    int startX = 0;
    int endX = size.x - 1;

    if (leftSide) {
      startX += (extraWidth + separatorWidth) * scale;
    } else {
      endX -= (extraWidth + separatorWidth) * scale;
    }

    int startY = 0;
    int endY = size.y - 1;

    if (topControl != null) {
      // Uses the top control's current size, so lines follow the bounds that layoutChildren set.
      startY = topControl.getSize().y + 5 * scale;
    }

    int sectionStartY = startY;
    int sectionEndY = sectionStartY + sectionHeight;

    if (showTopBorder) {
      fillHorizontalLine(startX, startY, endX - startX + 1, event);
      startY++;
    }

    int separatorStartX = startX;
    int separatorEndY = startY + separatorHeight;
    if (contentVisible) {
      // A vertical line left of the content, separatorHeight + 1 tall, and a horizontal line just
      // below the content.
      fillVerticalLine(separatorStartX, startY, separatorHeight + 1, event);
      fillHorizontalLine(separatorStartX + 1, separatorEndY, contentWidth, event);

      // Later lines start after the content and its one-pixel left line.
      startX += contentWidth + 1;
    }

    if (showBottomBorder && !bottomLineHidden) {
      fillHorizontalLine(startX, endY, endX - startX + 1, event);
      endY--;
    }

    if (visibilityOverride == null) {
      fillVerticalLine(startX, startY, endY - startY + 1, event);
      fillVerticalLine(endX, startY, endY - startY + 1, event);
    }

    event.gc.setBackground(container.getBackground());

    if (leftSide) {
      event.gc.fillRectangle(0, sectionEndY, extraWidth * scale, size.y - sectionEndY);
      event.gc.fillRectangle(extraWidth * scale, 0, separatorWidth * scale, size.y);
    } else {
      event.gc.fillRectangle(size.x - extraWidth * scale, sectionEndY, extraWidth * scale, size.y - sectionEndY);
      event.gc.fillRectangle(size.x - (extraWidth + separatorWidth) * scale, 0, separatorWidth * scale, size.y);
    }
    // Only true with a top control; clears the gap row and the toggle column beside the top
    // control.
    if (sectionStartY > 0) {
      event.gc.fillRectangle(0, sectionStartY - 5 * scale, size.x, 5 * scale);
      event.gc.fillRectangle(leftSide ? 0 : size.x - (extraWidth + separatorWidth) * scale, 0, (extraWidth + separatorWidth) * scale, sectionStartY - 5 * scale);
    }

    if (contentVisible) {
      // Clears the area under the content's separator line down to the bottom edge.
      event.gc.fillRectangle(separatorStartX, separatorEndY + 1, contentWidth + 1, size.y - separatorEndY - 1);
    }
  }

  private void fillVerticalLine(int x, int y, int height, Event event) {
    event.gc.fillRectangle(x, y, 1, height);
  }

  private void fillHorizontalLine(int x, int y, int width, Event event) {
    event.gc.fillRectangle(x, y, width, 1);
  }
}
