lexer grammar PythonLexer;

tokens {
	PRAGMA, COMMENT_LINE, COMMENT_TYPE, STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, ERROR
}

Shebang : '#!' ~[\r\n]* {setType(_tokenStartCharIndex == 0 ? PRAGMA : COMMENT_LINE);};
Decorator : '@' [ \t]* [a-zA-Z_] [a-zA-Z_0-9]* ('.' [a-zA-Z_] [a-zA-Z_0-9]*)* -> type(PRAGMA);
TypeComment : '#' [ \t]* 'type:' ~[\r\n]* -> type(COMMENT_TYPE);
LineComment : '#' ~[\r\n]* -> type(COMMENT_LINE);

LongString : StringPrefix? ('"""' (~'\\' | '\\' .)*? '"""' | '\'\'\'' (~'\\' | '\\' .)*? '\'\'\'') -> type(STRING);
ShortString : StringPrefix? ('"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'') -> type(STRING);

Constant : ('True' | 'False' | 'None' | 'Ellipsis' | 'NotImplemented') -> type(LITERAL);
Number : ((Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? [jJ]? | '0' [xXoObB] [0-9a-fA-F_]+) -> type(LITERAL);

Type : ('bool' | 'bytearray' | 'bytes' | 'complex' | 'dict' | 'float' | 'frozenset' | 'int' | 'list' | 'object'
	| 'set' | 'str' | 'tuple' | 'type' | 'range' | 'Exception') -> type(TYPE);
Keyword : ('and' | 'as' | 'assert' | 'async' | 'await' | 'break' | 'class' | 'continue' | 'def' | 'del' | 'elif'
	| 'else' | 'except' | 'finally' | 'for' | 'from' | 'global' | 'if' | 'import' | 'in' | 'is' | 'lambda'
	| 'nonlocal' | 'not' | 'or' | 'pass' | 'raise' | 'return' | 'try' | 'while' | 'with' | 'yield' | 'self'
	| 'print' | 'exec') -> type(KEYWORD);

Identifier : Letter (Letter | [0-9])* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment StringPrefix : [rRbBuUfF] | [rR] [bBfF] | [bBfF] [rR];
fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
