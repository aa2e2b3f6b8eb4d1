/*
 * Highlights PHP text: createLexer supplies a PhpLexer, and applyToken maps each token's numeric
 * type to a TokenStyle.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class PhpHighlighter extends LexerSyntax {

    public PhpHighlighter() {
        super("PHP");
    }

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new PhpLexer(input);
    }

    @Override
    protected void applyToken(final Token token, final TokenStyleMap styler) {
        // The case numbers are PhpLexer token type values and must stay in step with that lexer.
        // Several types share a style, for example three map to TAG and six to PUNCTUATION. Types
        // 6, 9, 13, 17 and 20 get no setStyle call. Types 5 and 19 are given PLAIN_TEXT explicitly
        // instead of being skipped.
        switch (token.getType()) {
            case 1:
            case 8:
            case 18:
                styler.setStyle(token, TokenStyle.TAG);
                break;
            case 2:
            case 21:
            case 22:
                styler.setStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
            case 4:
            case 10:
            case 12:
            case 14:
            case 25:
                styler.setStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 5:
            case 19:
                styler.setStyle(token, TokenStyle.PLAIN_TEXT);
                break;
            case 7:
            case 24:
                styler.setStyle(token, TokenStyle.LITERAL);
                break;
            case 11:
                styler.setStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 15:
            case 16:
                styler.setStyle(token, TokenStyle.ATTRIB_VALUE);
                break;
            case 23:
                styler.setStyle(token, TokenStyle.STRING);
                break;
            case 26:
                styler.setStyle(token, TokenStyle.KEYWORD);
                break;
            case 27:
                styler.setStyle(token, TokenStyle.IDENTIFIER);
                break;
        }
    }
}
