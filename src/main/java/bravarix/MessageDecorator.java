/*
 * Wraps an editor in a panel that also holds a hidden hint-icon label. setMessage shows the icon
 * with the message as rich hover text, or hides it when the message is null. wrap(Composite) must
 * run before wrap(Control) or setMessage, because it creates the container and label those calls
 * use.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageDecorator implements CompositeWrapper {

  public static final CompositeWrapper NO_OP = new NoOpWrapper();

  public static Label createLabel(Composite composite) {
    return ControlFactory.createImageLabel(Icons.getHintIcon(), composite);
  }

  private final boolean reserveSpace;

  private HoverTip hintSupport;
  Composite container;
  Label label;
  int reservedHeight;

  public MessageDecorator() {
    this(false);
  }

  public MessageDecorator(boolean reserveSpace) {
    this.reserveSpace = reserveSpace;
  }

  @Override
  public @NotNull Composite wrap(@NotNull Composite composite) {
    container = ControlFactory.createPanel(composite);

    // With reserveSpace, keeps room for one icon scaled by the DPI factor (for example, a 16-pixel
    // icon at factor 2 reserves 32); otherwise 0.
    reservedHeight = reserveSpace ? UiMetrics.getDefault().getIconSize() * ScaleUtil.getDpiFactor(container) : 0;

    container.setLayout(new ReservedSpaceLayout(this));

    label = createLabel(container);
    label.setVisible(false);

    return container;
  }

  @Override
  public @NotNull Control wrap(@NotNull Control control) {
    // Ignores the control and returns the container, so the whole panel becomes the editor's
    // control.
    return container;
  }

  public void setMessage(@Nullable String message) {
    // Hover support is created on the first call, and the plain tooltip is cleared so that only
    // the rich hint shows.
    if (hintSupport == null) {
      hintSupport = new HoverTip(label);
      hintSupport.setEnabled(false);
      label.setToolTipText(null);
    }

    if (message != null) {
      final RichTextBuilder tooltip = new RichTextBuilder();
      RichTextBuilder.renderTo(message, tooltip);
      hintSupport.setContent(tooltip);

      label.setVisible(true);
    } else {
      hintSupport.setContent((RichTextBuilder) null);
      label.setVisible(false);
    }

    // Asks for a relayout so the container adjusts to the label being shown or hidden.
    container.requestLayout();
  }
}
