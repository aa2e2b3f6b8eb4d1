lexer grammar CSharpLexer;

tokens {
	PRAGMA, STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

Directive : '#' [ \t]* [a-z]+ ~[\r\n]* -> type(PRAGMA);
VerbatimString : '$'? '@' '$'? '"' (~'"' | '""')* '"' -> type(STRING);
RawString : '"""' .*? '"""' -> type(STRING);
StringLit : '$'? '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
CharLit : '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*) '\'' -> type(LITERAL);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'null') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? [uUlLfFdDmM]* -> type(LITERAL);
HexNumber : '0' [xXbB] [0-9a-fA-F_]+ [uUlL]* -> type(LITERAL);

Type : ('bool' | 'byte' | 'char' | 'decimal' | 'double' | 'dynamic' | 'float' | 'int' | 'long' | 'object' | 'sbyte'
	| 'short' | 'string' | 'uint' | 'ulong' | 'ushort' | 'var' | 'void' | 'nint' | 'nuint') -> type(TYPE);
Keyword : ('abstract' | 'as' | 'async' | 'await' | 'base' | 'break' | 'case' | 'catch' | 'checked' | 'class' | 'const'
	| 'continue' | 'default' | 'delegate' | 'do' | 'else' | 'enum' | 'event' | 'explicit' | 'extern' | 'finally'
	| 'fixed' | 'for' | 'foreach' | 'get' | 'goto' | 'if' | 'implicit' | 'in' | 'init' | 'interface' | 'internal'
	| 'is' | 'lock' | 'namespace' | 'new' | 'operator' | 'out' | 'override' | 'params' | 'partial' | 'private'
	| 'protected' | 'public' | 'readonly' | 'record' | 'ref' | 'return' | 'sealed' | 'set' | 'sizeof'
	| 'stackalloc' | 'static' | 'struct' | 'switch' | 'this' | 'throw' | 'try' | 'typeof' | 'unchecked'
	| 'unsafe' | 'using' | 'value' | 'virtual' | 'volatile' | 'when' | 'where' | 'while' | 'yield') -> type(KEYWORD);

Identifier : '@'? [a-zA-Z_] [a-zA-Z_0-9]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
