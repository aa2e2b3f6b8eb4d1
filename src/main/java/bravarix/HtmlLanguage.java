/*
 * Supplies HTML highlighting. createLexer provides the HTML lexer over a character stream, and
 * applyToken sorts each token by its numeric type into a TokenStyle on the given style map, with
 * several ids sharing one style.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class HtmlLanguage extends LexerSyntax {

    public HtmlLanguage() {
        super("HTML");
    }

    @Override
    protected Lexer createLexer(CharStream stream) {
        return new HtmlLexer(stream);
    }

    /**
     * The case ids must match the vocabulary of the generated HtmlLexer; if its grammar is
     * renumbered, tokens silently get the wrong style.
     */
    @Override
    protected void applyToken(Token token, TokenStyleMap styles) {
        // token types are the ids generated for the lexer
        switch (token.getType()) {
        case 1:
        case 8:
        case 18:
            styles.setStyle(token, TokenStyle.TAG);
            break;
        case 2:
        case 27:
        case 28:
            styles.setStyle(token, TokenStyle.COMMENT);
            break;
        case 3:
        case 4:
        case 10:
        case 12:
        case 14:
        case 20:
        case 23:
            styles.setStyle(token, TokenStyle.PUNCTUATION);
            break;
        case 5:
        case 19:
            styles.setStyle(token, TokenStyle.PLAIN_TEXT);
            break;
        case 7:
        case 22:
            styles.setStyle(token, TokenStyle.LITERAL);
            break;
        case 11:
            styles.setStyle(token, TokenStyle.ATTRIB_NAME);
            break;
        case 15:
        case 16:
            styles.setStyle(token, TokenStyle.ATTRIB_VALUE);
            break;
        case 21:
            styles.setStyle(token, TokenStyle.STRING);
            break;
        case 24:
            styles.setStyle(token, TokenStyle.TYPE);
            break;
        case 25:
            styles.setStyle(token, TokenStyle.KEYWORD);
            break;
        case 26:
            styles.setStyle(token, TokenStyle.IDENTIFIER);
            break;
        // Any token type without a case, including types added to the grammar later, gets no style
        // from this method.
        default:
            break;
        }
    }

}
