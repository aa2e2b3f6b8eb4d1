lexer grammar NimLexer;

tokens {
	STRING, ANNOTATION, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

TripleString : [a-zA-Z]? '"""' .*? '"""' '"'* -> type(STRING);
RawString : [a-zA-Z] '"' (~["\r\n] | '""')* '"' -> type(STRING);
StringLit : '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
Pragma : '{.' .*? '.}' -> type(ANNOTATION);

BlockComment : '#[' (BlockComment | .)*? (']#' | EOF) -> type(COMMENT_BLOCK);
LineComment : '#' ~[\r\n]* -> type(COMMENT_LINE);

CharLit : '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*) '\'' -> type(LITERAL);
Constant : ('true' | 'false' | 'nil') -> type(LITERAL);
Number : (Digits ('.' Digits)? ([eE] [+\-]? Digits)? | '0' [xXoObB] [0-9a-fA-F_]+) ('\'' [a-zA-Z] [0-9]*)? -> type(LITERAL);

Type : ('bool' | 'char' | 'float' | 'float32' | 'float64' | 'int' | 'int8' | 'int16' | 'int32' | 'int64' | 'string'
	| 'uint' | 'uint8' | 'uint16' | 'uint32' | 'uint64' | 'seq' | 'array' | 'set' | 'void' | 'auto' | 'cstring'
	| 'pointer' | 'typedesc' | 'untyped' | 'typed') -> type(TYPE);
Keyword : ('addr' | 'and' | 'as' | 'asm' | 'bind' | 'block' | 'break' | 'case' | 'cast' | 'concept' | 'const'
	| 'continue' | 'converter' | 'defer' | 'discard' | 'distinct' | 'div' | 'do' | 'elif' | 'else' | 'end' | 'enum'
	| 'except' | 'export' | 'finally' | 'for' | 'from' | 'func' | 'if' | 'import' | 'in' | 'include' | 'interface'
	| 'is' | 'isnot' | 'iterator' | 'let' | 'macro' | 'method' | 'mixin' | 'mod' | 'not' | 'notin' | 'object' | 'of'
	| 'or' | 'out' | 'proc' | 'ptr' | 'raise' | 'ref' | 'return' | 'shl' | 'shr' | 'static' | 'template' | 'try'
	| 'tuple' | 'type' | 'using' | 'var' | 'when' | 'while' | 'xor' | 'yield' | 'result') -> type(KEYWORD);

Identifier : (Letter (Letter | [0-9])* | '`' ~[`\r\n]+ '`') -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@$\\'] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
