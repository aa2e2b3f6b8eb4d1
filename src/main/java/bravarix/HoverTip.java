/*
 * A rich-text tooltip for a control. On each mouse hover the provider is asked for the content at
 * the mouse location; it answers through setContent (null for none) and may turn the tip off with
 * setEnabled(false). The tip opens below the mouse, shifted down by the offset, and is closed on
 * mouse exit, mouse down, key down, or when the display time has passed.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HoverTip {
  static final Logger LOGGER = LoggerFactory.getLogger("q.hovertip");

  public interface Provider {
    void hover(@NotNull Point location);
  }

  private final Control control;
  @Nullable
  private Provider provider;
  @Nullable
  private RichTextBuilder content;
  private boolean enabled = true;
  /**
   * Milliseconds the tip stays open, counted from the moment show starts the timer.
   */
  private int displayTime = 5000;
  private int offset;
  @Nullable
  private Shell shell;
  /**
   * Incremented by every dispose call, so each showing of the tip sees a different value.
   */
  int timeoutGeneration;

  public HoverTip(@NotNull Control control) {
    this(control, null);
  }

  /**
   * Control disposal also closes any open tip, so its shell doesn't outlive the control.
   */
  public HoverTip(@NotNull Control control, @Nullable Integer showDelay) {
    this.control = control;
    control.addListener(SWT.MouseHover, this::onHover);
    control.addListener(SWT.MouseExit, e -> dispose());
    control.addListener(SWT.MouseDown, e -> dispose());
    control.addListener(SWT.KeyDown, e -> dispose());
    control.addListener(SWT.Dispose, e -> dispose());
  }

  public void setDelay(int displayTime) {
    this.displayTime = displayTime;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setProvider(@Nullable Provider provider) {
    this.provider = provider;
  }

  public void setContent(@Nullable RichTextBuilder content) {
    this.content = content;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isVisible() {
    return shell != null && !shell.isDisposed();
  }

  /**
   * Can be called with no tip open; it then only advances timeoutGeneration.
   */
  public void dispose() {
    timeoutGeneration++;
    if (shell != null) {
      if (!shell.isDisposed()) {
        shell.dispose();
      }
      shell = null;
    }
  }

  private void onHover(Event e) {
    // Closes the previous tip first, so each HoverTip has at most one shell open.
    dispose();
    Point location = new Point(e.x, e.y);
    if (provider != null) {
      // The provider answers synchronously, so content and enabled are read right after this call.
      // Content from an earlier hover stays unless the provider replaces or clears it.
      provider.hover(location);
    }
    // Nothing opens when the tip is disabled, when content is missing or empty, or when the
    // control is disposed. enabled stays false until it is set again.
    if (!enabled || content == null || content.getLength() == 0 || control.isDisposed()) {
      return;
    }
    // Offsets below 16 are raised to 16; for example, offset 0 places the tip 16 pixels below the
    // pointer. The point is converted to display coordinates for the top-level shell.
    show(control.toDisplay(location.x, location.y + Math.max(offset, 16)));
  }

  private void show(Point at) {
    // NO_FOCUS keeps keyboard focus on the control, so its KeyDown listener can still close the
    // tip.
    shell = new Shell(control.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
    shell.setLayout(new FillLayout());
    StyledText text = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP);
    text.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    text.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    text.setMargins(4, 4, 4, 4);
    content.applyTo(text);
    Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // Wraps long text at half the monitor's client width. For example, on a 1920-wide monitor,
    // text that prefers 1200 pixels is laid out 960 wide and grows taller.
    int maxWidth = control.getMonitor().getClientArea().width / 2;
    if (size.x > maxWidth) {
      size = text.computeSize(maxWidth, SWT.DEFAULT);
    }
    shell.setBounds(ScaleUtil.fitToDisplay(new Rectangle(at.x, at.y, size.x, size.y), control.getDisplay()));
    shell.setVisible(true);
    // Schedules a DisposeTimeoutTask holding this tip to run after displayTime milliseconds.
    control.getDisplay().timerExec(displayTime, new DisposeTimeoutTask(this));
  }
}
