/*
 * Highlights JSON. createLexer gives a JsonLexer for the stream, and applyToken assigns one of
 * five styles by token type id.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

/**
 * Syntax highlighting for JSON source.
 */
final class JsonLanguage extends LexerSyntax {

    public JsonLanguage() {
        super("JSON");
    }

    @Override
    protected Lexer createLexer(CharStream stream) {
        return new JsonLexer(stream);
    }

    /**
     * The ids match the generated JsonLexer's vocabulary and must be updated together with it.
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
            styles.setStyle(token, TokenStyle.KEYWORD);
            break;
        case 5:
            styles.setStyle(token, TokenStyle.IDENTIFIER);
            break;
        // Any other id leaves the token unstyled.
        default:
            break;
        }
    }

}
