lexer grammar CLexer;

tokens {
	PRAGMA, STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

Directive : '#' [ \t]* [a-z]+ (~[\r\n/] | '/' ~[/*\r\n] | '\\' '\r'? '\n')* -> type(PRAGMA);
StringLit : ('L' | 'u8' | 'u' | 'U')? '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
RawString : 'R"' [a-zA-Z_]* '(' .*? ')' [a-zA-Z_]* '"' -> type(STRING);
CharLit : ('L' | 'u8' | 'u' | 'U')? '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*)+ '\'' -> type(LITERAL);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' (~[\r\n\\] | '\\' '\r'? '\n' | '\\')* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'NULL' | 'nullptr') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) Exponent? [uUlLfF]* -> type(LITERAL);
HexNumber : '0' [xXbB] [0-9a-fA-F']+ [uUlL]* -> type(LITERAL);

Type : ('bool' | 'char' | 'char8_t' | 'char16_t' | 'char32_t' | 'double' | 'float' | 'int' | 'long' | 'short' | 'signed'
	| 'unsigned' | 'void' | 'wchar_t' | 'size_t' | 'auto' | 'int8_t' | 'int16_t' | 'int32_t' | 'int64_t'
	| 'uint8_t' | 'uint16_t' | 'uint32_t' | 'uint64_t' | '_Bool') -> type(TYPE);
Keyword : ('break' | 'case' | 'catch' | 'class' | 'const' | 'constexpr' | 'const_cast' | 'continue' | 'decltype'
	| 'default' | 'delete' | 'do' | 'dynamic_cast' | 'else' | 'enum' | 'explicit' | 'export' | 'extern' | 'for'
	| 'friend' | 'goto' | 'if' | 'inline' | 'mutable' | 'namespace' | 'new' | 'noexcept' | 'operator' | 'private'
	| 'protected' | 'public' | 'register' | 'reinterpret_cast' | 'return' | 'sizeof' | 'static' | 'static_assert'
	| 'static_cast' | 'struct' | 'switch' | 'template' | 'this' | 'throw' | 'try' | 'typedef' | 'typeid'
	| 'typename' | 'union' | 'using' | 'virtual' | 'volatile' | 'while' | 'override' | 'final') -> type(KEYWORD);

Identifier : [a-zA-Z_$] [a-zA-Z_$0-9]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%#@\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9']*;
fragment Exponent : [eEpP] [+\-]? Digits;
