/*
 * Sends a license request over HTTP(S) and turns the reply into the next UI step. run loops until
 * it returns a UiAction. On success it shows a sent notice that calls onSubmit. A server-reported
 * error shows a confirm dialog that calls onRetry. An IOException opens LicenseRequestErrorDialog,
 * where code 8 repeats the loop, 4 calls onCancel and any other code calls onClose. The host comes
 * from the license.server setting, and both URLs are built from it.
 */
package bravarix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.SslConfigurator;

final class LicenseRequestTask implements ProgressTask {
	private static final Logger log = LoggerFactory.getLogger( "bravarix.license" );

	/**
	 * Read once when the class loads, so later changes to the setting do not reach the URLs below.
	 */
	private static final String licenseServerHost = Settings.getString( "license.server", "www.license-vendor.example" );
	private static final String requestUrl = "https://" + LicenseRequestTask.licenseServerHost + "/bravarix/requestLicense";
	static final String registerUrl = "https://" + LicenseRequestTask.licenseServerHost + "/bravarix/register";

	private final String userName;
	private final String userEmail;
	private final RequestLicenseCallback listener;
	final AuthContext proxySettings;
	final HttpContext credentials;
	final ActionContext owner;

	public LicenseRequestTask( final String userName, final String userEmail, @NotNull final RequestLicenseCallback listener, @NotNull final AuthContext proxySettings, @NotNull final HttpContext credentials, @NotNull final ActionContext owner ) {
		this.userName = userName;
		this.userEmail = userEmail;
		this.listener = listener;
		this.proxySettings = proxySettings;
		this.credentials = credentials;
		this.owner = owner;
	}

	@Override
	public UiAction run( @NotNull final ProgressHandle progress, @NotNull final FlagState monitor ) {
		progress.setText( Messages.localize( "Requesting license at " + LicenseRequestTask.licenseServerHost ) );

		// The counter rises only when the error dialog asks for a retry, and it is passed on as
		// the attempt number, so the first failure shows attempt 0.
		for( int errorCounter = 0; true; errorCounter++ ) {

			final ResultCallback2<String> errorMessage = new ResultCallback2<>();
			progress.setProgress( 0, 1 );

			try {
				Monitor2.sleep( 1 );

				final ResultCallback2<String> errorText = new ResultCallback2<>();
				final ResultCallback2<Byte> errorCode = new ResultCallback2<>();

				URL url = new URL( LicenseRequestTask.requestUrl );
				HttpURLConnection connection = (HttpURLConnection) Connections.open( url, new ProxySettings( 20000, 20000 ), proxySettings, credentials );
				if( connection instanceof HttpsURLConnection ) {
					SslConfigurator.configureSsl( (HttpsURLConnection) connection );
				}
				// Must come before getOutputStream, which HttpURLConnection rejects with a
				// ProtocolException when output is not enabled.
				connection.setDoOutput( true );
				try( DataOutputStream stream = new DataOutputStream( connection.getOutputStream() ) ) {
					// A single writeUTF string: the URL-encoded name, the URL-encoded email and
					// the unencoded UserIdentity name, joined by '&'. writeUTF prefixes a two-byte
					// length and throws UTFDataFormatException, which is an IOException, above
					// 65535 encoded bytes.
					stream.writeUTF( URLEncoder.encode( userName, StandardCharsets.UTF_8.name() ) + "&" + URLEncoder.encode( userEmail, StandardCharsets.UTF_8.name() ) + "&" + UserIdentity.getName() );
					try( DataInputStream iStream = new DataInputStream( connection.getInputStream() ) ) {
						// The reply starts with a boolean; false is followed by an error text and
						// a byte code.
						if( !iStream.readBoolean() ) {
							errorText.set( iStream.readUTF() );
							errorCode.set( iStream.readByte() );
						}
					}
				}

				final String errorTxt = errorText.get();
				// A server-side error ends the task without looping again; only I/O failures reach
				// the retry dialog.
				if( errorTxt != null ) {
					progress.setProgress( 0, 1 );
					return atContext -> ConfirmDialog.create( "dgRegisterRequestLicenseError", "License", errorTxt, "Alternatively you can manually request a license from " + LicenseRequestTask.registerUrl + " and use this license file with Help|Register.", "Open Browser", LicenseRequestTask.registerUrl, false, atContext ).open( i -> listener.onRetry() );
				}

				progress.setProgress( 1, 1 );
				Monitor2.sleep( 0.5 );
				return pContext -> TaskFactory.createMessage( "dgRegisterRequestLicenseSent", "License", "The license file has been sent to you by email.", "Setup will continue now. Once you have received the license, use Help|Register.\n" +
					"\n" +
					"If you do not receive the license email in the next 5 minutes, please verify that it was not blocked by your spam filter or bounced by your email server.\n", false, pContext ).open( i -> listener.onSubmit() );

			} catch( final IOException e ) {
				log.error( e.getMessage(), e );
				errorMessage.set( "A problem has occurred while trying to request the license key from " + LicenseRequestTask.licenseServerHost + "." );
				progress.setProgress( 0, 1 );
				final LicenseRequestErrorDialogFactory licenseErrorDialogFactory = new LicenseRequestErrorDialogFactory( this, errorMessage, errorCounter );
				final int res = licenseErrorDialogFactory.getResult();

				// 8: retry, 4: register later
				if( res == 8 ) {
					continue;
				}

				if( res == 4 ) {
					return context -> listener.onCancel();
				}

				return context -> listener.onClose();
			}
		}
	}
}
