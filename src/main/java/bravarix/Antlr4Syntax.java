/*
 * Supplies the ANTLR4 grammar highlighter: LexerSyntax.matches lexes the text with Antlr4Lexer and
 * hands each token to applyToken, which maps the lexer's numeric token types to TokenStyle values.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class Antlr4Syntax extends LexerSyntax
{

	public Antlr4Syntax()
	{
		super("ANTLR4");
	}

	@Override
	protected Lexer createLexer(CharStream cs)
	{
		return new Antlr4Lexer(cs);
	}

	@Override
	protected void applyToken(Token token, TokenStyleMap styleMap)
	{
		// Types without a case, such as 6 or 7, leave the token's style untouched.
		switch (token.getType())
		{
			case 1:
			case 2:
				styleMap.setStyle(token, TokenStyle.STRING);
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
			case 9:
				styleMap.setStyle(token, TokenStyle.COMMENT);
				break;
		}
	}
}
