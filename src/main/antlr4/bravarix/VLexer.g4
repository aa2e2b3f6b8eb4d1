lexer grammar VLexer;

tokens {
	TAG_ATTRIBUTE, STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, TAG_MODULE, IDENTIFIER, PUNCTUATION_OPERATOR,
	WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, PRAGMA, ERROR
}

Attribute : '@'? '[' [a-z_]+ (':' ~[\]\r\n]*)? (';' [ \t]* [a-z_]+ (':' ~[\]\r\n]*)?)* ']' {_tokenStartCharPositionInLine == 0}? -> type(TAG_ATTRIBUTE);
StringLit : [rc]? ('"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'') -> type(STRING);
RuneLit : '`' (~[`\\\r\n] | '\\' .)+ '`' -> type(LITERAL);

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);
Directive : ('#' [a-z]+ ~[\r\n]* | '$' ('if' | 'else' | 'for' | 'embed_file' | 'tmpl' | 'env')) -> type(PRAGMA);

Constant : ('true' | 'false' | 'none') -> type(LITERAL);
Number : (Digits ('.' Digits)? ([eE] [+\-]? Digits)? | '0' [xXoObB] [0-9a-fA-F_]+) -> type(LITERAL);

Type : ('bool' | 'byte' | 'char' | 'f32' | 'f64' | 'i8' | 'i16' | 'int' | 'i64' | 'isize' | 'rune' | 'string'
	| 'u8' | 'u16' | 'u32' | 'u64' | 'usize' | 'voidptr' | 'map' | 'chan' | 'thread') -> type(TYPE);
Keyword : ('as' | 'asm' | 'assert' | 'atomic' | 'break' | 'const' | 'continue' | 'defer' | 'else' | 'enum' | 'fn'
	| 'for' | 'go' | 'goto' | 'if' | 'import' | 'in' | 'interface' | 'is' | 'isreftype' | 'lock' | 'match' | 'mut'
	| 'nil' | 'or' | 'pub' | 'return' | 'rlock' | 'select' | 'shared' | 'sizeof' | 'spawn' | 'static' | 'struct'
	| 'type' | 'typeof' | 'union' | 'unsafe' | 'volatile' | '__global' | '__offsetof') -> type(KEYWORD);
Module : 'module' -> type(TAG_MODULE);

Identifier : [a-zA-Z_] [a-zA-Z_0-9]* -> type(IDENTIFIER);
Operator : (':=' | '<-' | '..' | '...' | '?.' | '<<' | '>>' | '>>>' | '&&' | '||' | '==' | '!=' | '<=' | '>=' | [+\-*/%&|^]? '=') -> type(PUNCTUATION_OPERATOR);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
