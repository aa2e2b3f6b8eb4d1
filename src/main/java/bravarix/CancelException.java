/*
 * Checked exception for a failed editor check; its optional message can become the error shown in
 * the dialog.
 */
package bravarix;

public final class CancelException extends Exception {

  public CancelException() {
    super();
  }

  public CancelException( String text ) {
    super( text );
  }
}
