package com.miratra.bravarix;

import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.StringUtil;

import java.nio.charset.Charset;

import org.jetbrains.annotations.Nullable;

/**
 * Stores server endpoint.
 */
public class ServerEndpoint {

	private static final Logger log = LoggerFactory.getLogger("bravarix.server");

	private final String host;
	private final Integer port;
	private final String path;
	private final Charset charset;

	public static ServerEndpoint create(@Nullable String host, @Nullable String charsetName, @Nullable String path, @Nullable Integer port) {
		Charset charset = null;
		if (charsetName != null) {
			charset = Charset.forName(charsetName);
		}
		if (host == null) {
			return new ServerEndpoint(null, null, path, charset);
		}
		else {
			// a positive port is stored decremented by one
			if (port != null && port > 0) {
				port = port - 1;
			}
			return new ServerEndpoint(host, port, path, charset);
		}
	}

	public static String[] toStrings(ServerEndpoint endpoint) {
		String host = endpoint.getHost();
		Integer port = endpoint.getPort();
		final String path = endpoint.getPath();
		Charset charset = endpoint.getCharset();
		return new String[]{
				StringUtil.nullToEmpty(host),
				StringUtil.nullToEmpty(port != null ? port.toString() : null),
				StringUtil.nullToEmpty(path),
				StringUtil.nullToEmpty(charset != null ? charset.name() : "")
		};
	}

	@Nullable
	public static ServerEndpoint fromStrings(String[] strings) {
		if (strings.length != 4) {
			return null;
		}
		try {
			String host = StringUtil.emptyToNull(strings[0]);
			String portString = StringUtil.emptyToNull(strings[1]);
			Integer port = portString != null ? Integer.valueOf(portString) : null;
			String path = StringUtil.emptyToNull(strings[2]);
			String charsetName = StringUtil.emptyToNull(strings[3]);
			Charset charset = charsetName != null ? Charset.forName(charsetName) : null;
			return new ServerEndpoint(
					host,
					port,
					path,
					charset
			);
		} catch (IllegalArgumentException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	private ServerEndpoint(@Nullable String host, @Nullable Integer port, @Nullable String path, @Nullable Charset charset) {
		this.host = host;
		this.port = port;
		this.path = path;
		this.charset = charset;
	}

	@Nullable
	public String getHost() {
		return host;
	}

	@Nullable
	public Integer getPort() {
		return port;
	}

	@Nullable
	public String getPath() {
		return path;
	}

	@Nullable
	public Charset getCharset() {
		return charset;
	}

}
