/*
 * XML syntax: builds the XML lexer over the char stream and maps each token's numeric type to a
 * token style in the map. Types not listed, such as 5, 8, 12 and 16, leave their characters'
 * styles as they were.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class XmlLanguage extends LexerSyntax {
	public XmlLanguage() {
		super("XML");
	}

	@Override
	protected Lexer createLexer(CharStream stream) {
		return new XmlLexer(stream);
	}

	@Override
	protected void applyToken(Token token, TokenStyleMap styles) {
		// token types as generated for the XML lexer
		int type = token.getType();
		switch (type) {
			case 1:
			case 7:
			case 17:
				styles.setStyle(token, TokenStyle.TAG);
				break;
			case 2:
				styles.setStyle(token, TokenStyle.COMMENT);
				break;
			case 3:
			case 9:
			case 11:
			case 13:
				styles.setStyle(token, TokenStyle.PUNCTUATION);
				break;
			case 4:
			case 18:
				// Types 4 and 18 are written as plain text explicitly, which overrides whatever
				// style those characters held before.
				styles.setStyle(token, TokenStyle.PLAIN_TEXT);
				break;
			case 6:
				styles.setStyle(token, TokenStyle.LITERAL);
				break;
			case 10:
				styles.setStyle(token, TokenStyle.ATTRIB_NAME);
				break;
			case 14:
			case 15:
				styles.setStyle(token, TokenStyle.ATTRIB_VALUE);
				break;
		}
	}
}
