/*
 * Static entry points for showing error, message and warning dialogs from any thread. The async
 * variants post dialog creation to the UI thread and return at once, opening with
 * DialogListener.NONE. The blocking variants use a BlockingTask subclass whose getResult schedules
 * the dialog and parks the calling thread until an option is chosen. A static image list is kept
 * for callers that read it back as an array.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Dialogs {

  /**
   * Null until setImages is first called; getImages treats null as empty.
   */
  private static List images;

  public static Image[] getImages() {

    // Returns a new array on each call, so writing to it does not change the stored list.
    return images != null ? ( Image[] )images.toArray( new Image[ 0 ] ) : new Image[ 0 ];
  }

  public static void setImages( @NotNull List images ) {

    if (images == null) {
      throwNullArgument( 0 );
    }
    // Stores a copy, so later changes to the caller's list do not reach getImages.
    Dialogs.images = new ArrayList( images );
  }

  public static void showAsync( @Nullable String title,
                                String message,
                                String details,
                                String longDetails,
                                boolean addToHistory,
                                @NotNull DialogListener2 source ) {

    if (source == null) {
      throwNullArgument( 7 );
    }
    // The lambda captures the arguments; the dialog is built and opened later on the UI thread,
    // and this method does not wait for it.
    UiThread.runLater( () -> {
      TaskFactory.showError( title, message, details, longDetails, addToHistory, source ).open( DialogListener.NONE );
    } );
  }

  public static void showBlocking( @Nullable String title,
                                   String message,
                                   String details,
                                   @Nullable String longDetails,
                                   boolean addToHistory,
                                   @NotNull DialogListener2 source ) {

    if (source == null) {
      throwNullArgument( 8 );
    }
    // getResult first calls UiThread.checkNotUiThread, then blocks until the error dialog reports
    // a chosen option; the result itself is dropped.
    ConfirmTask task = new ConfirmTask( title, message, details, longDetails, addToHistory, source );
    task.getResult();
  }

  public static void showAsyncAlternate( @Nullable String title,
                                         String message,
                                         String details,
                                         @Nullable String longDetails,
                                         boolean addToHistory,
                                         @NotNull DialogListener2 source ) {

    if (source == null) {
      throwNullArgument( 9 );
    }
    UiThread.runLater( () -> {
      // Same as showAsync, except that the dialog comes from TaskFactory.createMessage instead of
      // showError.
      TaskFactory.createMessage( title, message, details, longDetails, addToHistory, source ).open( DialogListener.NONE );
    } );
  }

  public static void showBlockingAlternate( @Nullable String title,
                                            String message,
                                            String details,
                                            @Nullable String longDetails,
                                            boolean addToHistory,
                                            @NotNull DialogListener2 source ) {

    if (source == null) {
      throwNullArgument( 10 );
    }
    // Blocking counterpart of showAsyncAlternate, run through MessageTask.
    MessageTask task = new MessageTask( title, message, details, longDetails, addToHistory, source );
    task.getResult();
  }

  public static void showAsyncNamed( @Nullable String dialogTitle,
                                     @NotNull String title,
                                     @NotNull String message,
                                     @Nullable String longDetails,
                                     boolean addToHistory,
                                     @NotNull DialogListener2 source )
  {
    if (title == null) {
      throwNullArgument( 11 );
    }
    if (message == null) {
      throwNullArgument( 12 );
    }
    if (source == null) {
      throwNullArgument( 13 );
    }
    // Builds the warning with dialogTitle and title in the first two argument positions; nothing
    // waits for the dialog.
    UiThread.runLater( () -> {
      TaskFactory.createWarning( dialogTitle, title, message, longDetails, addToHistory, source )
        .open( DialogListener.NONE );
    } );
  }

  public static void showAsyncWithoutOption( @Nullable String dialogTitle,
                                             @NotNull String title,
                                             @NotNull String message,
                                             @Nullable String longDetails,
                                             boolean addToHistory,
                                             @NotNull DialogListener2 source )
  {
    if (title == null) {
      throwNullArgument( 14 );
    }
    if (message == null) {
      throwNullArgument( 15 );
    }
    if (source == null) {
      throwNullArgument( 16 );
    }
    // Delegates to showAndWait with no option text, so the caller blocks until the warning closes,
    // no checkbox is added and the returned false is dropped.
    showAndWait( dialogTitle, title, message, longDetails, null, addToHistory, source );
  }

  /**
   * Shows a warning with an optional checkbox labelled optionText and blocks until it closes.
   * Returns true only if optionText is non-null and the box was checked when the option was
   * chosen; with optionText null the result is always false.
   */
  public static boolean showAndWait( @Nullable String dialogTitle,
                                      @NotNull String title,
                                      @NotNull String message,
                                      @Nullable String longDetails,
                                      @Nullable String optionText,
                                      boolean addToHistory,
                                      @NotNull DialogListener2 source )
  {
    if (title == null) {
      throwNullArgument( 17 );
    }
    if (message == null) {
      throwNullArgument( 18 );
    }
    if (source == null) {
      throwNullArgument( 19 );
    }
    // OptionTask.handleOption fills this flag when the dialog reports its option; it is read after
    // getResult returns.
    BooleanFlag result = new BooleanFlag();
    OptionTask task
      = new OptionTask( dialogTitle, title, message, longDetails, addToHistory, source, optionText, result );
    task.getResult();
    return result.get();
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    Object[] objs_ = new Object[ 1 ];
    switch( i_ ) {
      case 1:
      case 4:
      case 19: {
        objs_[ 0 ] = "6";
      } break;
      case 2:
      case 5: {
        objs_[ 0 ] = "7";
      } break;
      case 3:
      case 7:
      case 8:
      case 9:
      case 10:
      case 13:
      case 16: {
        objs_[ 0 ] = "5";
      } break;
      case 6: {
        objs_[ 0 ] = "8";
      } break;
      case 11:
      case 14:
      case 17: {
        objs_[ 0 ] = "1";
      } break;
      case 12:
      case 15:
      case 18: {
        objs_[ 0 ] = "2";
      } break;
      default: {
        objs_[ 0 ] = "0";
      } break;
    }
    s_ = String.format( s_, objs_ );
    throw new IllegalArgumentException( s_ );
  }
}
