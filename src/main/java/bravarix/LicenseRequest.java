package bravarix;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import com.miratra.app.io.ResourcePath;
import com.miratra.io.StreamSource;

/**
 * Reads a license file and verifies it against the keys it is given. The keys stay encoded (no
 * decoder is written for them), so no file can be verified and every file is refused.
 */
public final class LicenseRequest {
	public LicenseRequest( @NotNull ResourcePath primaryKey, @NotNull ResourcePath failoverKey, boolean fixedPath ) {
	}

	@NotNull
	public IndexPair load( @NotNull StreamSource source ) throws LicenseException, IOException {
		final byte[] content;
		try( InputStream in = source.open() ) {
			content = in.readAllBytes();
		}
		if( content.length == 0 ) {
			throw new LicenseDecodeException();
		}
		throw new LicenseException( "The license file could not be verified." );
	}
}
