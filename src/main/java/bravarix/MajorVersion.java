/*
 * Immutable description of a release: its version string, release date, an optional link, a
 * description, a summary and an optional update rule. Each value is stored as given and returned
 * unchanged. Only the URL and the update rule are marked nullable.
 */
package bravarix;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public final class MajorVersion {
	private final String version;
	private final Date releaseDate;
	@Nullable
	private final URL url;
	private final String description;
	private final String summary;
	@Nullable
	private final UpdateRule updateRule;

	/**
	 * Arguments are stored as passed, with no checks or copies.
	 */
	public MajorVersion(String version, Date releaseDate, @Nullable URL url, String description, String summary, @Nullable UpdateRule updateRule) {
		this.version = version;
		this.releaseDate = releaseDate;
		this.url = url;
		this.description = description;
		this.summary = summary;
		this.updateRule = updateRule;
	}

	public String getVersion() {
		return version;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	@Nullable
	public URL getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}

	@Nullable
	public UpdateRule getUpdateRule() {
		return updateRule;
	}
}
