/*
 * Opens URL connections either directly or through an HTTP proxy, and applies the connect and read
 * timeouts of a ProxySettings. Proxy credentials, when present, are sent as a Basic
 * Proxy-Authorization header. Every public entry point funnels through open(). openStream adds a
 * User-Agent header and loops: when an attempt fails, shouldRetry decides whether to try again.
 * shouldRetry asks the user through a dialog and declines at once on the UI thread.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

/**
 * Opens connections to servers through the proxy of the settings.
 */
public final class Connections {
	/**
	 * Timeouts that the three-argument connect passes to open.
	 */
	public static final ProxySettings defaultPolicy = new ProxySettings( 20000, 60000 );

	private Connections() {
	}

	@NotNull
	public static URLConnection open( @NotNull URL url, @NotNull ProxySettings timeouts, @NotNull AuthContext proxy, @NotNull HttpContext httpContext ) throws IOException {
		final String proxyHost = proxy.getHost();
		// The proxy is only used when it is enabled and has a non-empty host. Otherwise
		// Proxy.NO_PROXY makes the connection go direct, bypassing any JVM-wide proxy selector.
		final boolean useProxy = proxy.isEnabled() && proxyHost != null && !proxyHost.isEmpty();
		final URLConnection connection = url.openConnection( useProxy
			? new Proxy( Proxy.Type.HTTP, new InetSocketAddress( proxyHost, proxy.getPort() ) )
			: Proxy.NO_PROXY );
		// Both timeouts are in milliseconds, and 0 means wait without limit.
		connection.setConnectTimeout( timeouts.getConnectTimeout() );
		connection.setReadTimeout( timeouts.getReadTimeout() );
		final ClientInfo password = httpContext.getProxyPassword();
		// Credentials are added only when the proxy is actually used, so a direct connection never
		// carries them. For example, user "u" with password "p" becomes "u:p", which is sent as
		// "Basic dTpw".
		if( useProxy && proxy.getUser() != null && password != null && password.getPassword() != null ) {
			final String credentials = proxy.getUser() + ":" + password.getPassword();
			connection.setRequestProperty( "Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString( credentials.getBytes( StandardCharsets.UTF_8 ) ) );
		}
		return connection;
	}

	/**
	 * Opens the connection of an HTTP request and connects it.
	 */
	@NotNull
	public static URLConnection connect( @NotNull URL url, @NotNull ProxySettings timeouts, @NotNull AuthContext proxy, @NotNull HttpContext httpContext, boolean followRedirects ) throws IOException {
		final URLConnection connection = open( url, timeouts, proxy, httpContext );
		if( connection instanceof HttpURLConnection ) {
			( (HttpURLConnection)connection ).setInstanceFollowRedirects( followRedirects );
		}
		// Connect failures propagate to the caller as IOException, with no retry here.
		connection.connect();
		return connection;
	}

	@NotNull
	public static URLConnection connect( @NotNull URL url, @NotNull AuthContext proxy, @NotNull HttpContext httpContext ) throws IOException {
		return open( url, defaultPolicy, proxy, httpContext );
	}

	/**
	 * Reads from the URL; while the connection fails, the user is asked whether to try again.
	 */
	@NotNull
	public static InputStream openStream( @NotNull String userAgent, @NotNull URL url, @NotNull ProxySettings timeouts, @NotNull AuthContext proxy, @NotNull HttpContext httpContext, @NotNull DialogListener2 dialogListener, boolean followRedirects ) throws IOException {
		// Each attempt opens a fresh connection, because a URLConnection that has failed cannot be
		// reused.
		while( true ) {
			try {
				final URLConnection connection = open( url, timeouts, proxy, httpContext );
				connection.setRequestProperty( "User-Agent", userAgent );
				if( connection instanceof HttpURLConnection ) {
					( (HttpURLConnection)connection ).setInstanceFollowRedirects( followRedirects );
				}
				// getInputStream connects implicitly. For HttpURLConnection it also throws
				// IOException on error statuses such as 404, so those failures land in the retry
				// path too.
				return connection.getInputStream();
			}
			catch( IOException e ) {
				// When the user declines, or the call runs on the UI thread, the original
				// exception is rethrown unchanged.
				if( !shouldRetry( e, "Could not connect to " + url.getProtocol() + "://" + url.getHost() + ".", userAgent, proxy, httpContext, dialogListener ) ) {
					throw e;
				}
			}
		}
	}

	/**
	 * Asks the user whether to try a failed connection again; never from the UI thread.
	 */
	public static boolean shouldRetry( @NotNull IOException e, @NotNull String message, @NotNull String title, @NotNull AuthContext proxy, @NotNull HttpContext httpContext, @NotNull DialogListener2 dialogListener ) {
		// Returning false here makes openStream rethrow at once rather than wait on a modal
		// dialog.
		if( UiThread.isUiThread() ) {
			return false;
		}
		final String proxyText = proxy.isEnabled() ? "\n\nThe connection goes through the proxy " + proxy.getHost() + ":" + proxy.getPort() + "." : "";
		// String.valueOf turns a null exception message into "null". The proxy note is added
		// whenever the proxy is enabled, even if its host is empty.
		return Dialogs.showAndWait( title, message, String.valueOf( e.getMessage() ) + proxyText, null, "Try Again", false, dialogListener );
	}
}
