package bravarix;

import java.util.ArrayList;
import java.util.List;

public class TokenizedText
{
	private final String[] tokens;
	private final List tokenInfos;
	private final List offsets;
	private final int firstLine;

	public static TokenizedText tokenize (List strings, Tokenizer tokenizer, int from, int to)
	{
		List tokenList;
		tokenList = new ArrayList ();
		List tokenInfoList;
		tokenInfoList = new ArrayList ();
		List offsetsList;
		offsetsList = new ArrayList ();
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
				throw new ActionException ("Internal error when tokenizing:\n" + line + "\n" + EmailUtil.format (line, true) + "\n", ex);
			}
			offsetsList.add (Integer.valueOf (tokenInfoList.size ()));
			lineStarts.forEachToken (new TokenCollector (tokenList, tokenInfoList, lineOffset));
		}
		offsetsList.add (Integer.valueOf (tokenInfoList.size ()));

		return new TokenizedText ((String[]) tokenList.toArray (new String[0]), tokenInfoList, offsetsList, from);
	}

	private TokenizedText (String[] tokens, List tokenInfos, List offsets, int firstLine)
	{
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
}
