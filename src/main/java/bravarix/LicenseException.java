/*
 * Base license error; without an argument it uses a generic message.
 */
package bravarix;

public class LicenseException extends Exception {
	public LicenseException() {
		super( "The license is invalid." );
	}

	public LicenseException( String message ) {
		super( message );
	}
}
