/*
 * Highlights Clojure source: each ClojureLexer token handed over by LexerSyntax.matches is styled
 * according to its numeric type.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class ClojureSyntax extends LexerSyntax
{

	public ClojureSyntax()
	{
		super("Clojure");
	}

	@Override
	protected Lexer createLexer(CharStream cs)
	{
		return new ClojureLexer(cs);
	}

	@Override
	protected void applyToken(Token token, TokenStyleMap styleMap)
	{
		// Only types 1 to 5 get a style; any other type is left as the map already has it.
		switch (token.getType())
		{
			case 1:
				styleMap.setStyle(token, TokenStyle.COMMENT);
				break;
			case 2:
				styleMap.setStyle(token, TokenStyle.STRING);
				break;
			case 3:
				styleMap.setStyle(token, TokenStyle.LITERAL);
				break;
			case 4:
				styleMap.setStyle(token, TokenStyle.PUNCTUATION);
				break;
			case 5:
				styleMap.setStyle(token, TokenStyle.IDENTIFIER);
				break;
		}
	}
}
