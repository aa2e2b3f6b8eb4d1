/*
 * Fatal-error dialog that shows a message, a details text and a read-only field holding a path,
 * with a Copy button beside the field. The displayed path text is resolved once in the constructor
 * through PathAliases, while CopyPathAction copies the absolute form of the raw path field, not
 * this displayed text.
 */
package bravarix;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

import com.miratra.io.PathAliases;

public final class PathInfoDialog extends FatalErrorShell {
  
  final Path path;
  private final String message;
  private final String details;
  private final String pathText;

  public PathInfoDialog(@NotNull String title, String message, String details, Path path, 
                        boolean forceShowCloseButton, @NotNull DialogListener2 context) {
    super(SWT.DIALOG_TRIM | SWT.RESIZE, title, forceShowCloseButton, context);
    this.message = message;
    this.details = details;
    this.path = path;
    this.pathText = PathAliases.resolvePath(path);
  }

  @Override
  protected void addButtons(@NotNull DialogButtons buttons) {
    // A close button is created only while closeOnExit is enabled; when it is absent, the
    // force-exit button becomes the default button.
    Button closeButton = closeOnExit.isEnabled() ? buttons.createButton(closeOnExit, ButtonRole.CANCEL) : null;
    Button forceExitButton = createForceExitButton(buttons);
    setDefaultButton(closeButton != null ? closeButton : forceExitButton);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite triPanel = ControlFactory.createPanel(parent);
    // The message gets Integer.MAX_VALUE as its width argument, while the details get 400 times
    // the DPI factor, e.g. 800 at a factor of 2.
    Control messageControl = ControlFactory2.createTextLabel(this.message, UiThread.getFonts().getEmphasizedFont(), Integer.MAX_VALUE, triPanel);
    Control detailsControl = ControlFactory2.createTextLabel(this.details, UiThread.getFonts().getSystemFont(),
            400 * ScaleUtil.getDpiFactor(triPanel), triPanel);
    Button button = ActionControls.createChooserButton(new CopyPathAction(this, "Copy", triPanel), triPanel);
    ButtonGroup buttons = ButtonGroup.create();
    buttons.add(button);
    Text pathText = new Text(triPanel, SWT.BORDER | SWT.READ_ONLY);
    pathText.setText(this.pathText);
    // Five columns and five rows are declared; the pixel tracks at index 1 and 3 sit between the
    // content tracks 0, 2 and 4, and only column 2 grows.
    TableGridLayout layout = TableGridLayout.create(triPanel);
    layout.addColumn();
    layout.addPixelColumn();
    layout.addGrowColumn();
    layout.addPixelColumn2();
    layout.addColumn();
    layout.addRow();
    layout.addPixelRow2();
    layout.addRow();
    layout.addPixelRow2();
    layout.addRow();
    // place takes the row first, then the column: the logo fills column 0 across all five rows,
    // and the message and details sit in rows 0 and 2, each spanning columns 2 to 4.
    layout.place(ControlFactory.createImageLabel(Icons.logo(), triPanel), 0, 0, 5, 1, true, true, false, true);
    layout.place(messageControl, 0, 2, 1, 3);
    layout.place(detailsControl, 2, 2, 1, 3);
    // Row 4 holds the path field in the growing column 2 and the Copy button in column 4.
    layout.place(pathText, 4, 2, 1, 1, false, true, false, true);
    layout.place(button, 4, 4);
    return triPanel;
  }
}
