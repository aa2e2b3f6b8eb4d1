/*
 * Pairs compare options with a charset. compareCommitFiles reads the options' equator and decodes
 * lines with the charset.
 */
package bravarix;

import java.nio.charset.Charset;

public final class ComparisonContext {

	final CompareOptions settings;
	final Charset charset;

	public ComparisonContext( CompareOptions settings, Charset charset ) {
		this.settings = settings;
		this.charset = charset;
	}
}
