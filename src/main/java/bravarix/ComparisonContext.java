package bravarix;

import java.nio.charset.Charset;

public final class ComparisonContext {

	final DiffSettings settings;
	final Charset charset;

	public ComparisonContext( DiffSettings settings, Charset charset ) {
		this.settings = settings;
		this.charset = charset;
	}
}
