/*
 * Reports a license file that could not be decoded, with a fixed message.
 */
package bravarix;

public final class LicenseDecodeException extends LicenseException {
	public LicenseDecodeException() {
		super( "The license file could not be decoded." );
	}
}
