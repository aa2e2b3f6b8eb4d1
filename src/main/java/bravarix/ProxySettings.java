package bravarix;

/**
 * The connect and read timeouts, in milliseconds, of a connection to a server.
 */
public final class ProxySettings {
	private final int connectTimeout;
	private final int readTimeout;

	public ProxySettings( int connectTimeout, int readTimeout ) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}
}
