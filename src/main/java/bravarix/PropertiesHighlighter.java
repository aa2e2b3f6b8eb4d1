/*
 * Highlights Properties text: createLexer supplies a PropertiesLexer, and applyToken styles tokens
 * by numeric type.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class PropertiesHighlighter extends LexerSyntax {

    public PropertiesHighlighter() {
        super("Properties");
    }

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new PropertiesLexer(input);
    }

    @Override
    protected void applyToken(final Token token, final TokenStyleMap styler) {
        // Only four types are styled; 2, 5, 6 and any type not listed get no setStyle call. The
        // numbers must match the lexer's token types.
        switch (token.getType()) {
            case 1:
                styler.setStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
                styler.setStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 4:
                styler.setStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 7:
                styler.setStyle(token, TokenStyle.ATTRIB_VALUE);
                break;
        }
    }
}
