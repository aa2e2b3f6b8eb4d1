package bravarix;

import java.io.IOException;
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
	public static final ProxySettings defaultPolicy = new ProxySettings( 20000, 60000 );

	private Connections() {
	}

	@NotNull
	public static URLConnection open( @NotNull URL url, @NotNull ProxySettings timeouts, @NotNull AuthContext proxy, @NotNull HttpContext httpContext ) throws IOException {
		final String proxyHost = proxy.getHost();
		final boolean useProxy = proxy.isEnabled() && proxyHost != null && !proxyHost.isEmpty();
		final URLConnection connection = url.openConnection( useProxy
			? new Proxy( Proxy.Type.HTTP, new InetSocketAddress( proxyHost, proxy.getPort() ) )
			: Proxy.NO_PROXY );
		connection.setConnectTimeout( timeouts.getConnectTimeout() );
		connection.setReadTimeout( timeouts.getReadTimeout() );
		final ClientInfo password = httpContext.getProxyPassword();
		if( useProxy && proxy.getUser() != null && password != null && password.getPassword() != null ) {
			final String credentials = proxy.getUser() + ":" + password.getPassword();
			connection.setRequestProperty( "Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString( credentials.getBytes( StandardCharsets.UTF_8 ) ) );
		}
		return connection;
	}
}
