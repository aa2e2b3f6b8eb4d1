package bravarix;

/**
 * Where a token starts: its line and its offset in that line.
 */
final class TokenPosition
{
	final int line;
	final int start;

	TokenPosition (int line, int start)
	{
		this.line = line;
		this.start = start;
	}
}
