/*
 * YAML syntax: builds the YAML lexer over the char stream and maps token types 1 to 5 and 8 to
 * styles.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class YamlLanguage extends LexerSyntax {
	public YamlLanguage() {
		super("Yaml");
	}

	@Override
	protected Lexer createLexer(CharStream stream) {
		return new YamlLexer(stream);
	}

	@Override
	protected void applyToken(Token token, TokenStyleMap styles) {
		// token types as generated for the YAML lexer
		int type = token.getType();
		// Types 6 and 7, and any type not listed, fall through without a write, so their
		// characters keep their earlier style.
		switch (type) {
			case 1:
				styles.setStyle(token, TokenStyle.STRING);
				break;
			case 2:
				styles.setStyle(token, TokenStyle.LITERAL);
				break;
			case 3:
				styles.setStyle(token, TokenStyle.PUNCTUATION);
				break;
			case 4:
				styles.setStyle(token, TokenStyle.KEYWORD);
				break;
			case 5:
				styles.setStyle(token, TokenStyle.IDENTIFIER);
				break;
			case 8:
				styles.setStyle(token, TokenStyle.COMMENT);
				break;
		}
	}
}
