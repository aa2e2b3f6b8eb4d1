/*
 * Describes where and when a build may be fetched: the URL of the build description, plus an
 * optional start date and a delay in days that UpdateEngine adds to that date for automatic
 * checks. It also holds two density values and a flag for manual fetches.
 */
package bravarix;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateRule {
	private final URL url;
	@Nullable
	private final Date date;
	private final int delay;
	private final int density;
	private final int densityMax;
	private final boolean manualAllowed;

	/**
	 * Builds a rule with no date, density 0 of 0 and manual fetches allowed.
	 */
	public UpdateRule(@NotNull URL url, int delay) {
		this(url, null, delay, 0, 0, true);
	}

	public UpdateRule(@NotNull URL url, @Nullable Date date, int delay, int density, int densityMax, boolean manualAllowed) {
		this.url = url;
		this.date = date;
		this.delay = delay;
		this.density = density;
		this.densityMax = densityMax;
		this.manualAllowed = manualAllowed;
	}

	@NotNull
	public URL getUrl() {
		return url;
	}

	@Nullable
	public Date getDate() {
		return date;
	}

	public int getDelay() {
		return delay;
	}

	public int getDensity() {
		return density;
	}

	public int getDensityMax() {
		return densityMax;
	}

	public boolean isManualAllowed() {
		return manualAllowed;
	}
}
