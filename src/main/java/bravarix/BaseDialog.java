/*
 * Base for message-style dialogs. The constructors build a MessagePanel on the dialog's shell and
 * enable the headline, further-information and info elements. populateShell later lays out that
 * panel, the subclass content and the button row in a grid framed by the dialog insets. Error text
 * and the OK button are driven together through showMessage.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseDialog extends ShellDialog {

  private final MessagePanel content;

  protected BaseDialog( int id,
                        @NotNull String title,
                        String content,
                        String longDetails,
                        @NotNull DialogListener2 source )
  {
    if( title == null ) {
      throwNullArgument( 0 );
    }
    if( source == null ) {
      throwNullArgument( 1 );
    }
    // Delegates to the full constructor with no image.
    this( id, title, content, longDetails, null, source );
  }

  protected BaseDialog( int id,
                        @NotNull String title,
                        String content,
                        String longDetails,
                        @Nullable Image image,
                        @NotNull DialogListener2 source )
  {
    if( title == null ) {
      throwNullArgument( 2 );
    }
    if( source == null ) {
      throwNullArgument( 3 );
    }
    super( id, title, source );
    // getShell() can be used here because the superclass constructor has already run.
    this.content = new MessagePanel( content, longDetails, image, getShell() );
    configureElement( ElementKind.dialogHeadline, ElementMode.add );
    configureElement( ElementKind.dialogFutherInformation, ElementMode.add );
    configureElement( ElementKind.dialogInfo, ElementMode.add );
  }

  @Override
  protected void populateShell( @NotNull Shell shell )
  {
    if( shell == null ) {
      throwNullArgument( 4 );
    }
    // layoutHelper is non-null only while the controls below are built; it is finished and cleared
    // at the end of this method.
    layoutHelper = ButtonGroup.create();

    Composite contentContainer = ControlFactory.createPanel( shell );
    Control contentControl = content.createControl( contentContainer );
    Control helpButton = createContent( contentContainer );
    Control closeButton = createButtons( contentContainer );

    // The grid has three columns: left inset, a growing middle and right inset. It has six rows: a
    // row without fixed size, the top inset, a growing row, a row of the minimum button width
    // times the DPI factor (75 at factor 2 gives 150), another row without fixed size and the
    // bottom inset.
    UiMetrics metrics = UiMetrics.getDefault();
    Insets insets = metrics.getDialogInsets( contentContainer );
    int scale = ScaleUtil.getDpiFactor( contentContainer );
    TableGridLayout layout = TableGridLayout.create( contentContainer );
    layout.addColumn( insets.left );
    layout.addGrowColumn();
    layout.addColumn( insets.right );

    layout.addRow();
    layout.addRow( insets.top );
    layout.addGrowRow();
    layout.addRow( metrics.getMinButtonWidth() * scale );
    layout.addRow();
    layout.addRow( insets.bottom );

    layout.place( contentControl, 0, 0, 1, 3 );
    layout.place( helpButton, 2, 1 );
    layout.place( closeButton, 4, 1 );

    layoutHelper.finish();
    layoutHelper = null;
  }

  /**
   * A null message clears the error and enables OK; any other message is shown as the error and
   * disables OK.
   */
  public void setMessage( @Nullable String message ) {

    showMessage( message, message == null );
  }

  protected void setOkEnabled( boolean enabled ) {

    getOkButton().setEnabled( enabled );
  }

  /**
   * The panel text and the OK state are set independently, so a subclass can show a message while
   * keeping OK enabled.
   */
  protected void showMessage( @Nullable String message, boolean enableOk ) {

    content.setError( message );
    setOkEnabled( enableOk );
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    Object[] objs_ = new Object[ 1 ];
    switch( i_ ) {
      case 1: {
        objs_[ 0 ] = "4";
      } break;
      case 3: {
        objs_[ 0 ] = "5";
      } break;
      case 4:
      case 5: {
        objs_[ 0 ] = "0";
      } break;
      default: {
        objs_[ 0 ] = "1";
      } break;
    }
    s_ = String.format( s_, objs_ );
    throw new IllegalArgumentException( s_ );
  }
}
