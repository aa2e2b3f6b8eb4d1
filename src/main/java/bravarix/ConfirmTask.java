/*
 * Blocking task that builds an error dialog through TaskFactory.showError from the arguments
 * captured at construction. BlockingTask runs createTask on the UI thread and waits for the chosen
 * option.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class ConfirmTask extends BlockingTask {

  final String title;
  final String message;
  final String details;
  final String longDetails;
  final boolean addToHistory;
  final DialogListener2 source;

  ConfirmTask( String title,
               String message,
               String details,
               String longDetails,
               boolean addToHistory,
               DialogListener2 source )
  {
    super();
    this.title = title;
    this.message = message;
    this.details = details;
    this.longDetails = longDetails;
    this.addToHistory = addToHistory;
    this.source = source;
  }

  @Override
  @NotNull
  protected Dialog createTask() {

    // Runs once for each getResult or isConfirmed call, and each run produces a new dialog.
    Dialog dialog = TaskFactory.showError( title, message, details, longDetails, addToHistory, source );
    if( dialog == null ) {
      throwNullReturn( 0 );
    }
    return dialog;
  }

  private static void throwNullReturn( int i_ ) {
    String s_ = "@NotNull method must not return null";
    throw new IllegalStateException( s_ );
  }
}
