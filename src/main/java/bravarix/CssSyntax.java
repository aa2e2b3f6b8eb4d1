/*
 * Highlights CSS: LexerSyntax.matches runs CssLexer, and applyToken styles every resulting token
 * by its numeric type.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class CssSyntax extends LexerSyntax
{

	public CssSyntax()
	{
		super("CSS");
	}

	@Override
	protected Lexer createLexer(CharStream cs)
	{
		return new CssLexer(cs);
	}

	@Override
	protected void applyToken(Token token, TokenStyleMap styleMap)
	{
		// Same layout as BasicSyntax: types 1 to 5 are styled one by one, type 8 as a comment, and
		// every other type is left untouched.
		switch (token.getType())
		{
			case 1:
				styleMap.setStyle(token, TokenStyle.STRING);
				break;
			case 2:
				styleMap.setStyle(token, TokenStyle.LITERAL);
				break;
			case 3:
				styleMap.setStyle(token, TokenStyle.PUNCTUATION);
				break;
			case 4:
				styleMap.setStyle(token, TokenStyle.KEYWORD);
				break;
			case 5:
				styleMap.setStyle(token, TokenStyle.IDENTIFIER);
				break;
			case 8:
				styleMap.setStyle(token, TokenStyle.COMMENT);
				break;
		}
	}
}
