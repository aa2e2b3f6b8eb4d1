/*
 * Warning dialog shown when a license request fails, with buttons for proxy settings, opening the
 * register page in a browser, retrying, registering later and cancelling. LicenseRequestTask reads
 * the close code: 8 retries the request and 4 means register later.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class LicenseRequestErrorDialog extends MessageDialog {
	private final DialogContent browserButton;
	/**
	 * Zero-based count of earlier failures, taken from LicenseRequestTask's loop.
	 */
	private final int attempts;
	/**
	 * Kept package-visible so that ProxySettingsButton can pass them to the proxy dialog.
	 */
	final AuthContext proxySettings;
	final HttpContext credentials;

	protected LicenseRequestErrorDialog( String title, String message, int attempts, @NotNull ActionContext owner, String registerUrl, @NotNull AuthContext proxySettings, @NotNull HttpContext clientInfo ) {
		super( MessageDialog.WARNING, "dgRegisterRequestLicense", title, message, "Please make sure that no firewall is blocking the request and try again. If it still fails, please try to manually request a license from " + registerUrl + ".", owner );
		this.proxySettings = proxySettings;
		this.attempts = attempts;
		this.credentials = clientInfo;
		this.browserButton = new OpenBrowserButton( this, "Open Browser", registerUrl, title, owner );
	}

	/**
	 * Register Later appears only from the second failure on (attempts > 0). Retry is returned for
	 * attempts 0 to 2; from attempts 3 on (the fourth failure) Open Browser is returned.
	 */
	@Override
	protected Button createButton( @NotNull final DialogButtons buttonBar, @NotNull final ButtonGroup layout ) {
		createActionButton( new ProxySettingsButton( this, Messages.localize( "Proxy" ) ), ButtonRole.AFFIRMATION, buttonBar, layout );
		Button openBrowserButton = createActionButton( browserButton, ButtonRole.AFFIRMATION, buttonBar, layout );
		Button retryButton = createTextButton( "Retry", 8, ButtonRole.AFFIRMATION, buttonBar, layout );
		if( attempts > 0 )
			createTextButton( "Register Later", 4, ButtonRole.AFFIRMATION, buttonBar, layout );
		createTextButton( Messages.cancelText(), -1, ButtonRole.CANCEL, buttonBar, null );
		if( attempts < 3 )
			return retryButton;
		else
			return openBrowserButton;
	}
}
