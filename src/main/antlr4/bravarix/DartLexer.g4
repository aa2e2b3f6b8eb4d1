lexer grammar DartLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, ANNOTATION, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

TripleString : 'r'? ('"""' .*? '"""' | '\'\'\'' .*? '\'\'\'') -> type(STRING);
StringLit : 'r'? ('"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'') -> type(STRING);

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'null') -> type(LITERAL);
Number : (Digits ('.' Digits)? | '.' Digits) ([eE] [+\-]? Digits)? -> type(LITERAL);
HexNumber : '0' [xX] [0-9a-fA-F]+ -> type(LITERAL);

Type : ('bool' | 'double' | 'dynamic' | 'int' | 'num' | 'void' | 'String' | 'List' | 'Map' | 'Set' | 'Object'
	| 'Future' | 'Stream' | 'Iterable' | 'Never') -> type(TYPE);
Keyword : ('abstract' | 'as' | 'assert' | 'async' | 'await' | 'base' | 'break' | 'case' | 'catch' | 'class' | 'const'
	| 'continue' | 'covariant' | 'default' | 'deferred' | 'do' | 'else' | 'enum' | 'export' | 'extends'
	| 'extension' | 'external' | 'factory' | 'final' | 'finally' | 'for' | 'get' | 'hide' | 'if' | 'implements'
	| 'import' | 'in' | 'interface' | 'is' | 'late' | 'library' | 'mixin' | 'new' | 'on' | 'operator' | 'part'
	| 'required' | 'rethrow' | 'return' | 'sealed' | 'set' | 'show' | 'static' | 'super' | 'switch' | 'sync'
	| 'this' | 'throw' | 'try' | 'typedef' | 'var' | 'when' | 'while' | 'with' | 'yield') -> type(KEYWORD);

Annotation : '@' [a-zA-Z_$] [a-zA-Z_$0-9]* ('.' [a-zA-Z_$] [a-zA-Z_$0-9]*)* -> type(ANNOTATION);
Identifier : [a-zA-Z_$] [a-zA-Z_$0-9]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%#@$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9]+;
