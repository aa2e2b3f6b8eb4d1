/*
 * Blocking task for a warning dialog with an optional checkbox. createTask keeps the built dialog.
 * When an option is chosen, handleOption can then record whether the box was ticked into the
 * shared BooleanFlag that the caller reads.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class OptionTask extends BlockingTask {

  final String title;
  final String message;
  final String details;
  final String longDetails;
  final boolean addToHistory;
  final DialogListener2 source;
  final String option;
  final BooleanFlag optionSelected;
  /**
   * Set on the UI thread by createTask and read in handleOption; null until the dialog is built.
   */
  private TaskFactory optionDialog;

  OptionTask( String title,
              String message,
              String details,
              String longDetails,
              boolean addToHistory,
              DialogListener2 source,
              String option,
              BooleanFlag result )
  {
    super();
    this.title = title;
    this.message = message;
    this.details = details;
    this.longDetails = longDetails;
    this.addToHistory = addToHistory;
    this.source = source;
    this.option = option;
    this.optionSelected = result;
  }

  @Override
  @NotNull
  protected Dialog createTask() {

    optionDialog = TaskFactory.createWarning( title, message, details, longDetails, addToHistory, source );
    // Without option text no checkbox label is set, and handleOption reports false.
    if( option != null ) {
      optionDialog.setCheckboxLabel( option );
    }
    if( optionDialog == null ) {
      throwNullReturn( 0 );
    }
    return optionDialog;
  }

  @Override
  public void handleOption( int result ) {

    super.handleOption( result );
    // The flag is true only with option text, a built dialog and a checked box. For example, an
    // option labelled "Remember" that is ticked gives true; option null gives false whatever
    // happened.
    optionSelected.set( option != null && optionDialog != null && optionDialog.isChecked() );
  }

  private static void throwNullReturn( int i_ ) {
    String s_ = "@NotNull method must not return null";
    throw new IllegalStateException( s_ );
  }
}
