/*
 * Highlights shell script text: createLexer supplies a ShellScriptLexer, and applyToken maps each
 * token's numeric type to a TokenStyle.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class ShellScriptHighlighter extends LexerSyntax {

    public ShellScriptHighlighter() {
        super("Shell Script");
    }

    @Override
    protected Lexer createLexer(final CharStream input) {
        return new ShellScriptLexer(input);
    }

    @Override
    protected void applyToken(final Token token, final TokenStyleMap styler) {
        // The case numbers are ShellScriptLexer token type values and must stay in step with that
        // lexer. Many types share a style: sixteen map to STRING, nine to ATTRIB_NAME and four to
        // PUNCTUATION. Within 1 to 38, only types 14 and 15 get no setStyle call, as does any
        // higher value.
        switch (token.getType()) {
            case 1:
                styler.setStyle(token, TokenStyle.PRAGMA);
                break;
            case 2:
                styler.setStyle(token, TokenStyle.COMMENT);
                break;
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 19:
            case 23:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 33:
            case 34:
            case 35:
            case 38:
                styler.setStyle(token, TokenStyle.STRING);
                break;
            case 4:
                styler.setStyle(token, TokenStyle.KEYWORD);
                break;
            case 5:
            case 6:
            case 16:
            case 17:
            case 18:
            case 24:
            case 25:
            case 31:
            case 36:
                styler.setStyle(token, TokenStyle.ATTRIB_NAME);
                break;
            case 11:
            case 22:
                styler.setStyle(token, TokenStyle.LITERAL);
                break;
            case 12:
            case 20:
            case 32:
            case 37:
                styler.setStyle(token, TokenStyle.PUNCTUATION);
                break;
            case 13:
            case 21:
                styler.setStyle(token, TokenStyle.IDENTIFIER);
                break;
        }
    }
}
