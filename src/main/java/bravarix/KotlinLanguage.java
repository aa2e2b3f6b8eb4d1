package bravarix;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

final class KotlinLanguage extends LexerSyntax {

    public KotlinLanguage() {
        super("Kotlin");
    }

    @Override
    protected Lexer createLexer(CharStream stream) {
        return new KotlinLexer(stream);
    }

    /**
     * Ids 4 and 9 share IDENTIFIER and ids 12 and 13 share COMMENT; the ids follow the generated
     * KotlinLexer.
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
        case 9:
            styles.setStyle(token, TokenStyle.IDENTIFIER);
            break;
        case 5:
            styles.setStyle(token, TokenStyle.TYPE);
            break;
        case 6:
            styles.setStyle(token, TokenStyle.KEYWORD);
            break;
        case 7:
            styles.setStyle(token, TokenStyle.ANNOTATION);
            break;
        case 8:
            styles.setStyle(token, TokenStyle.PRAGMA);
            break;
        case 12:
        case 13:
            styles.setStyle(token, TokenStyle.COMMENT);
            break;
        // Ids 10, 11 and any id not listed get no style.
        default:
            break;
        }
    }

}
