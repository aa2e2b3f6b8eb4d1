/*
 * Highlights Rust text: createLexer supplies a RustLexer, and applyToken maps each token's numeric
 * type to a TokenStyle.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class RustHighlighter extends LexerSyntax {

    public RustHighlighter() {
        super("Rust");
    }

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new RustLexer(input);
    }

    @Override
    protected void applyToken(final Token token, final TokenStyleMap styler) {
        // The case numbers must stay in step with RustLexer's token types. Types 10 and 11 share
        // the comment style, while 8, 9 and unlisted types get no setStyle call here.
        switch (token.getType()) {
            case 1:
                styler.setStyle(token, TokenStyle.PRAGMA);
                break;
            case 2:
                styler.setStyle(token, TokenStyle.STRING);
                break;
            case 3:
                styler.setStyle(token, TokenStyle.LITERAL);
                break;
            case 4:
                styler.setStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 5:
                styler.setStyle(token, TokenStyle.TYPE);
                break;
            case 6:
                styler.setStyle(token, TokenStyle.KEYWORD);
                break;
            case 7:
                styler.setStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 10:
            case 11:
                styler.setStyle(token, TokenStyle.COMMENT);
                break;
        }
    }
}
