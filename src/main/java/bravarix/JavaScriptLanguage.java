/*
 * Highlights JavaScript and TypeScript with one lexer: createLexer wraps the stream in a
 * JavaScriptLexer, and applyToken turns each token's type id into a TokenStyle on the style map.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

/**
 * Syntax highlighting for ECMAScript/JavaScript/TypeScript source.
 */
final class JavaScriptLanguage extends LexerSyntax {

    /**
     * The single name covers both languages, because createLexer returns the same lexer type for
     * either.
     */
    public JavaScriptLanguage() {
        super("JavaScript/TypeScript");
    }

    @Override
    protected Lexer createLexer(CharStream stream) {
        return new JavaScriptLexer(stream);
    }

    /**
     * Ids 1 to 6 each get their own style, while ids 9 and 10 share the comment style.
     */
    @Override
    protected void applyToken(Token token, TokenStyleMap styles) {
        // token types are the ids generated for the lexer
        switch (token.getType()) {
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
                styles.setStyle(token, TokenStyle.TYPE);
                break;
            case 5:
                styles.setStyle(token, TokenStyle.KEYWORD);
                break;
            case 6:
                styles.setStyle(token, TokenStyle.IDENTIFIER);
                break;
            case 9:
            case 10:
                styles.setStyle(token, TokenStyle.COMMENT);
                break;
            // Ids 7, 8 and above 10 fall here and are not styled.
            default:
                break;
        }
    }

}
