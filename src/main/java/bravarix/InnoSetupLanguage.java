/*
 * Pairs the InnoSetup lexer with a mapping from its token type ids to TokenStyle values. The class
 * has no fields, and each createLexer call builds a new lexer for the stream it is given.
 */
package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

/**
 * Syntax highlighting for InnoSetup setup scripts.
 */
final class InnoSetupLanguage extends LexerSyntax {

    public InnoSetupLanguage() {
        super("InnoSetup");
    }

    @Override
    protected Lexer createLexer(CharStream stream) {
        return new InnoSetupLexer(stream);
    }

    /**
     * Each case group gives one style to every listed id; the ids come from the lexer's generated
     * vocabulary, so regenerating it can shift them.
     */
    @Override
    protected void applyToken(Token token, TokenStyleMap styles) {
        // token types are the ids generated for the lexer
        switch (token.getType()) {

        case 1:
        case 2:
            styles.setStyle(token, TokenStyle.PRAGMA);
            break;

        case 3:
        case 15:
            styles.setStyle(token, TokenStyle.STRING);
            break;

        case 4:
        case 17:
            styles.setStyle(token, TokenStyle.LITERAL);
            break;

        case 5:
        case 16:
            styles.setStyle(token, TokenStyle.PUNCTUATION);
            break;

        case 6:
        case 13:
            styles.setStyle(token, TokenStyle.IDENTIFIER);
            break;

        case 9:
        case 11:
            styles.setStyle(token, TokenStyle.COMMENT);
            break;

        case 10:
            styles.setStyle(token, TokenStyle.KEYWORD);
            break;

        // Unlisted ids, such as 7, 8, 12 and 14, leave the token unstyled here.
        default:
            break;
        }
    }

}
