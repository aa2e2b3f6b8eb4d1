lexer grammar JavaLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, IDENTIFIER, TYPE, KEYWORD, ANNOTATION, IDENTIFIER_UNICODE,
	WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

TextBlock : '"""' (~'\\' | '\\' .)*? '"""' -> type(STRING);
StringLit : '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
CharLit : '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*) '\'' -> type(STRING);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'null') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) Exponent? [lLfFdD]? -> type(LITERAL);
HexNumber : '0' [xXbB] [0-9a-fA-F_]+ [lL]? -> type(LITERAL);

PrimitiveType : ('boolean' | 'byte' | 'char' | 'short' | 'int' | 'long' | 'float' | 'double' | 'void' | 'var') -> type(TYPE);
Keyword : ('abstract' | 'assert' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'continue' | 'default' | 'do'
	| 'else' | 'enum' | 'extends' | 'final' | 'finally' | 'for' | 'goto' | 'if' | 'implements' | 'import'
	| 'instanceof' | 'interface' | 'native' | 'new' | 'package' | 'private' | 'protected' | 'public' | 'return'
	| 'static' | 'strictfp' | 'super' | 'switch' | 'synchronized' | 'this' | 'throw' | 'throws' | 'transient'
	| 'try' | 'volatile' | 'while' | 'record' | 'sealed' | 'permits' | 'non-sealed' | 'yield') -> type(KEYWORD);

Annotation : '@' [ \t]* Letter LetterOrDigit* ('.' Letter LetterOrDigit*)* -> type(ANNOTATION);
Identifier : Letter LetterOrDigit* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Exponent : [eE] [+\-]? Digits;
fragment Letter : [a-zA-Z$_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
fragment LetterOrDigit : Letter | [0-9];
