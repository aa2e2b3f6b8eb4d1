/*
 * Holds one product version: build number and name, plus an optional URL, description, summary and
 * update rule. All fields are final and set in the constructor. getBuild and getBuildNumber return
 * the same field, as do getName and getVersion.
 */
package bravarix;

import java.net.URL;

import org.jetbrains.annotations.Nullable;

public final class ProductVersion {
	private final int build;
	private final String name;
	/**
	 * The URL, description, summary and update rule may each be null, and their getters pass that
	 * null on.
	 */
	@Nullable
	private final URL url;
	@Nullable
	private final String description;
	@Nullable
	private final String summary;
	@Nullable
	private final UpdateRule updateRule;

	public ProductVersion(int build, String name, @Nullable URL url, @Nullable String description, @Nullable String summary, @Nullable UpdateRule updateRule) {
		this.build = build;
		this.name = name;
		this.url = url;
		this.description = description;
		this.summary = summary;
		this.updateRule = updateRule;
	}

	public int getBuild() {
		return build;
	}

	public int getBuildNumber() {
		return build;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return name;
	}

	@Nullable
	public URL getUrl() {
		return url;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getSummary() {
		return summary;
	}

	@Nullable
	public UpdateRule getUpdateRule() {
		return updateRule;
	}
}
