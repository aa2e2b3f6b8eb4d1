lexer grammar RustLexer;

tokens {
	PRAGMA, STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

Attribute : '#' '!'? '[' (~[\]"\r\n] | '"' (~["\\] | '\\' .)* '"')* ']' -> type(PRAGMA);
RawString : 'b'? 'r' RawBody -> type(STRING);
StringLit : 'b'? '"' (~["\\] | '\\' .)* '"' -> type(STRING);
CharLit : 'b'? '\'' (~['\\\r\n] | '\\' ~[\r\n] ('{' [0-9a-fA-F]+ '}' | [0-9a-fA-F]*)) '\'' -> type(LITERAL);
Lifetime : '\'' [a-zA-Z_] [a-zA-Z_0-9]* -> type(IDENTIFIER);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false') -> type(LITERAL);
Number : Digits ('.' Digits)? ([eE] [+\-]? Digits)? NumSuffix? -> type(LITERAL);
HexNumber : '0' [xXoObB] [0-9a-fA-F_]+ NumSuffix? -> type(LITERAL);

Type : ('bool' | 'char' | 'str' | 'i8' | 'i16' | 'i32' | 'i64' | 'i128' | 'isize' | 'u8' | 'u16' | 'u32' | 'u64'
	| 'u128' | 'usize' | 'f32' | 'f64' | 'Self' | 'String' | 'Vec' | 'Option' | 'Result' | 'Box') -> type(TYPE);
Keyword : ('as' | 'async' | 'await' | 'break' | 'const' | 'continue' | 'crate' | 'dyn' | 'else' | 'enum' | 'extern'
	| 'fn' | 'for' | 'if' | 'impl' | 'in' | 'let' | 'loop' | 'match' | 'mod' | 'move' | 'mut' | 'pub' | 'ref'
	| 'return' | 'self' | 'static' | 'struct' | 'super' | 'trait' | 'type' | 'unsafe' | 'use' | 'where'
	| 'while' | 'Some' | 'None' | 'Ok' | 'Err') -> type(KEYWORD);

Identifier : 'r#'? [a-zA-Z_] [a-zA-Z_0-9]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%#@$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment RawBody : '"' .*? '"' | '#' RawBody '#';
fragment Digits : [0-9] [0-9_]*;
fragment NumSuffix : [iuf] [0-9]+ | [iu] 'size';
