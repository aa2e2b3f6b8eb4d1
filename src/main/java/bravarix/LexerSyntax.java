/*
 * Base class for the lexer-driven highlighters: a subclass supplies its lexer and a token-to-style
 * mapping, and matches lexes the whole text of a TokenStyleMap, styling each token until end of
 * input. The run stops and returns false once the configurable syntax.timeout, in milliseconds,
 * has passed.
 */
package bravarix;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.jetbrains.annotations.NotNull;

abstract class LexerSyntax implements FileTypeMatcher
{
	protected LexerSyntax(String name)
	{
		this.name = name;
	}

	@Override
	@NotNull
	public String getName()
	{
		return name;
	}

	abstract protected Lexer createLexer(CharStream charStream);

	@Override
	public boolean matches(@NotNull TokenStyleMap tokenStyleMap)
	{
		CharStream charStream = tokenStyleMap.getCharStream();
		Lexer lexer = createLexer(charStream);
		// Removes ANTLR's default console listener so that lexing errors on arbitrary text produce
		// no output.
		lexer.removeErrorListeners();
		long timeout = System.currentTimeMillis() + timeoutOption.getValue();
		int counter = 0;
		while (true)
		{
			Token token = lexer.nextToken();
			if (token.getType() < 0)
			{
				break;
			}
			// The clock is read only when the count before incrementing exceeds 100, so roughly
			// once every 102 tokens; styles applied before a timeout remain in the map.
			if (counter++ > 100)
			{
				counter = 0;
				if (System.currentTimeMillis() > timeout)
				{
					return false;
				}
			}
			applyToken(token, tokenStyleMap);
		}
		return true;
	}

	abstract protected void applyToken(Token token, TokenStyleMap tokenStyleMap);

	private final String name;

	private final static IntProperty timeoutOption = new @QPropDescI(
			key = "syntax.timeout",
			desc =
					"This option configures the time in ms for syntax coloring. If the syntax coloring takes longer, it will be aborted.",
			def = 1000,
			min = 50,
			max = 10000,
			needsRestart = false
	) SyntaxTimeoutOption();

}
