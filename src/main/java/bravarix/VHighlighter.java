/*
 * Highlights text for the language named "V": createLexer supplies a VLexer, and applyToken maps
 * each token's numeric type to a TokenStyle.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class VHighlighter extends LexerSyntax {

    public VHighlighter() {
        super("V");
    }

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new VLexer(input);
    }

    @Override
    protected void applyToken(final Token token, final TokenStyleMap styler) {
        // The case numbers must stay in step with VLexer's token types. Pairs share a style: 1 and
        // 7 as TAG, 4 and 9 as PUNCTUATION, 12 and 13 as COMMENT. Types 10, 11 and any unlisted
        // value get no setStyle call here.
        switch (token.getType()) {
            case 1:
            case 7:
                styler.setStyle(token, TokenStyle.TAG);
                break;
            case 2:
                styler.setStyle(token, TokenStyle.STRING);
                break;
            case 3:
                styler.setStyle(token, TokenStyle.LITERAL);
                break;
            case 4:
            case 9:
                styler.setStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 5:
                styler.setStyle(token, TokenStyle.TYPE);
                break;
            case 6:
                styler.setStyle(token, TokenStyle.KEYWORD);
                break;
            case 8:
                styler.setStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 12:
            case 13:
                styler.setStyle(token, TokenStyle.COMMENT);
                break;
            case 14:
                styler.setStyle(token, TokenStyle.PRAGMA);
                break;
        }
    }
}
