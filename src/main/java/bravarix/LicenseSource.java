package bravarix;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.io.ResourcePath;

/**
 * The entries of a verified license file. No license file passes verification (its keys stay
 * encoded), so the only source there is is the empty one of an unregistered license.
 */
public final class LicenseSource {
	@Nullable
	public String getString( @NotNull String key ) {
		return null;
	}

	@Nullable
	public String getText( @NotNull String key ) {
		return null;
	}

	@Nullable
	public Date getDate( @NotNull String key, boolean optional ) throws LicenseException {
		if( !optional ) {
			throw new LicenseException( "Missing " + key );
		}
		return null;
	}

	@Nullable
	public Integer getInteger( @NotNull String key, @Nullable Integer defaultValue ) {
		return defaultValue;
	}

	public boolean getBoolean( @NotNull String key, boolean defaultValue ) {
		return defaultValue;
	}

	@Nullable
	public ResourcePath getPrimaryPath() {
		return null;
	}

	@Nullable
	public ResourcePath getFailoverPath() {
		return null;
	}
}
