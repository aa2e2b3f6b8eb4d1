/*
 * Tokenizes lines [from, to) into a flat token array, a TokenPosition per token, a table of each
 * line's first-token index and the lines joined with newlines. The table holds one entry per line
 * plus a final one equal to the token count, so getOffset(line + 1) ends line's tokens even for
 * the last line. Line numbers are absolute; getOffset and lineStart subtract firstLine.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

public class TokenizedText
{
	private final String[] tokens;
	private final List tokenInfos;
	private final List offsets;
	private final int firstLine;
	private final String text;
	private final int[] lineBases;

	public static TokenizedText tokenize (List strings, Tokenizer tokenizer, int from, int to)
	{
		List tokenList;
		tokenList = new ArrayList ();
		List tokenInfoList;
		tokenInfoList = new ArrayList ();
		List offsetsList;
		offsetsList = new ArrayList ();
		StringBuilder text;
		text = new StringBuilder ();
		int[] lineBases;
		// One base per line; to at or below from gives an empty array and no lines.
		lineBases = new int[Math.max (to - from, 0)];
		for (int lineOffset = from; lineOffset < to; lineOffset++)
		{
			String line;
			line = (String) strings.get (lineOffset);
			LineStarts lineStarts;
			try
			{
				lineStarts = tokenizer.tokenize (line, Integer.MAX_VALUE);
			}
			catch (ActionException ex)
			{
				// Tokenizer failures are rethrown with the line in the message, once as is and
				// once through EmailUtil.format.
				throw new ActionException ("Internal error when tokenizing:\n" + line + "\n" + EmailUtil.format (line, true) + "\n", ex);
			}
			// Taken before this line's tokens are collected, so it is the line's first token
			// index; e.g. lines of 3 and 2 tokens give [0, 3, 5].
			offsetsList.add (Integer.valueOf (tokenInfoList.size ()));
			// The text length before appending, e.g. lines "ab" and "c" give bases [0, 3].
			lineBases[lineOffset - from] = text.length ();
			text.append (line).append ('\n');
			lineStarts.forEachToken (new TokenCollector (tokenList, tokenInfoList, lineOffset));
		}
		offsetsList.add (Integer.valueOf (tokenInfoList.size ()));

		return new TokenizedText ((String[]) tokenList.toArray (new String[0]), tokenInfoList, offsetsList, from, text.toString (), lineBases);
	}

	private TokenizedText (String[] tokens, List tokenInfos, List offsets, int firstLine, String text, int[] lineBases)
	{
		this.text = text;
		this.lineBases = lineBases;
		this.tokens = tokens;
		this.tokenInfos = tokenInfos;
		this.offsets = offsets;
		this.firstLine = firstLine;
	}

	public String[] getTokens ()
	{
		return this.tokens;
	}

	public int getTokenCount ()
	{
		return this.tokens.length;
	}

	public TokenPosition getToken (int offset)
	{
		return (TokenPosition) this.tokenInfos.get (offset);
	}

	public int getOffset (int line)
	{
		return ((Integer) this.offsets.get (line - this.firstLine)).intValue ();
	}

	/**
	 * The lines, each followed by a newline.
	 */
	public String getText ()
	{
		return this.text;
	}

	/**
	 * The token at a position of a token diff; a position past the last token gives the token count.
	 */
	public int tokenOffset (int position)
	{
		return Math.min (position, this.tokens.length);
	}

	/**
	 * Where a token starts in {@link #getText()}; the token count gives the text's length.
	 */
	public int lineStart (int token)
	{
		if (token >= this.tokens.length)
			return this.text.length ();
		TokenPosition position;
		position = getToken (token);
		return this.lineBases[position.line - this.firstLine] + position.start;
	}
}
