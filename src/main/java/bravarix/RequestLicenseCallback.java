/*
 * Outcomes LicenseRequestTask reports: sent, retry after a server error, register later, or
 * abandoned.
 */
package bravarix;

public interface RequestLicenseCallback {
	void onSubmit();

	void onRetry();

	void onCancel();

	void onClose();
}
