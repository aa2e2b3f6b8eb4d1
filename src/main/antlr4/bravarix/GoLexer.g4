lexer grammar GoLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

RawString : '`' ~'`'* '`' -> type(STRING);
StringLit : '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
RuneLit : '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*) '\'' -> type(LITERAL);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'nil' | 'iota') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? 'i'? -> type(LITERAL);
HexNumber : '0' [xXoObB] [0-9a-fA-F_]+ -> type(LITERAL);

Type : ('bool' | 'byte' | 'complex64' | 'complex128' | 'error' | 'float32' | 'float64' | 'int' | 'int8' | 'int16'
	| 'int32' | 'int64' | 'rune' | 'string' | 'uint' | 'uint8' | 'uint16' | 'uint32' | 'uint64' | 'uintptr' | 'any') -> type(TYPE);
Keyword : ('break' | 'case' | 'chan' | 'const' | 'continue' | 'default' | 'defer' | 'else' | 'fallthrough' | 'for'
	| 'func' | 'go' | 'goto' | 'if' | 'import' | 'interface' | 'map' | 'package' | 'range' | 'return' | 'select'
	| 'struct' | 'switch' | 'type' | 'var') -> type(KEYWORD);

Identifier : Letter (Letter | [0-9])* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
