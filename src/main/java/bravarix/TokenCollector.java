/*
 * Appends each token's text and a TokenPosition of its line and start column to two shared lists,
 * keeping them index-aligned; it always returns true.
 */
package bravarix;

import java.util.List;

class TokenCollector implements TokenVisitor
{
	final List tokens;
	final List tokenInfos;
	final int lineOffset;

	TokenCollector (List tokens, List tokenInfos, int lineOffset)
	{
		this.tokens = tokens;
		this.tokenInfos = tokenInfos;
		this.lineOffset = lineOffset;
	}

	@Override
	public boolean token (String text, int type, int start, int end)
	{
		this.tokens.add (text.substring (start, end));
		this.tokenInfos.add (new TokenPosition (this.lineOffset, start));
		return true;
	}
};
