lexer grammar CssLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT, ERROR
}

Comment : ('/*' .*? ('*/' | EOF) | '<!--' | '-->') -> type(COMMENT);
StringLit : ('"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'') -> type(STRING);
Url : 'url(' ~[)\r\n]* ')' -> type(STRING);

Number : [+\-]? ([0-9]+ ('.' [0-9]+)? | '.' [0-9]+) ([eE] [+\-]? [0-9]+)? ([a-zA-Z]+ | '%')? -> type(LITERAL);
Color : '#' [0-9a-fA-F]+ -> type(LITERAL);

Keyword : ('@' [a-zA-Z\-]+ | '!' [ \t]* 'important') -> type(KEYWORD);
Identifier : ('-'* [a-zA-Z_] [a-zA-Z_0-9\-]* | '--' [a-zA-Z_0-9\-]+ | '#' [a-zA-Z_\-] [a-zA-Z_0-9\-]*) -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);
