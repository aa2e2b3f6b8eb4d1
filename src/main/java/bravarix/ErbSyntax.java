/*
 * Highlights Embedded Ruby templates. ErbLexer produces many token types, which applyToken groups
 * into a few styles as LexerSyntax.matches supplies the tokens in order; the map records the
 * resulting style for each character.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class ErbSyntax extends LexerSyntax
{

	public ErbSyntax()
	{
		super("Embedded Ruby Template");
	}

	@Override
	protected Lexer createLexer(CharStream cs)
	{
		return new ErbLexer(cs);
	}

	@Override
	protected void applyToken(Token token, TokenStyleMap styleMap)
	{
		// Several token types share each style; for example, 1, 2, 3, 5, 10, 20, 22, 29 and 36 all
		// become TAG. Types without a case, such as 8, 11 or 15, stay unstyled.
		switch (token.getType())
		{
			case 1:
			case 2:
			case 3:
			case 5:
			case 10:
			case 20:
			case 22:
			case 29:
			case 36:
				styleMap.setStyle(token, TokenStyle.TAG);
				break;
			case 4:
				styleMap.setStyle(token, TokenStyle.COMMENT);
				break;
			case 6:
			case 12:
			case 14:
			case 16:
			case 24:
			case 31:
			case 38:
				styleMap.setStyle(token, TokenStyle.PUNCTUATION);
				break;
			case 7:
			case 21:
			case 26:
			case 33:
			case 39:
				styleMap.setStyle(token, TokenStyle.PLAIN_TEXT);
				break;
			case 9:
			case 40:
				styleMap.setStyle(token, TokenStyle.LITERAL);
				break;
			case 13:
				styleMap.setStyle(token, TokenStyle.ATTRIB_NAME);
				break;
			case 17:
			case 18:
				styleMap.setStyle(token, TokenStyle.ATTRIB_VALUE);
				break;
			case 23:
			case 30:
			case 37:
				styleMap.setStyle(token, TokenStyle.STRING);
				break;
		}
	}
}
