lexer grammar PascalLexer;

options { caseInsensitive = true; }

tokens {
	STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

StringLit : ('\'' ~['\r\n]* '\'' | '#' [0-9]+ | '#$' [0-9a-f]+)+ -> type(STRING);

BlockComment : ('{' .*? ('}' | EOF) | '(*' .*? ('*)' | EOF)) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'nil') -> type(LITERAL);
Number : ([0-9]+ ('.' [0-9]+)? ('e' [+\-]? [0-9]+)? | '$' [0-9a-f]+ | '%' [01]+ | '&' [0-7]+) -> type(LITERAL);

Type : ('boolean' | 'byte' | 'cardinal' | 'char' | 'double' | 'extended' | 'int64' | 'integer' | 'longint'
	| 'real' | 'shortint' | 'single' | 'smallint' | 'string' | 'word' | 'pchar' | 'pointer' | 'variant'
	| 'ansistring' | 'widestring' | 'unicodestring' | 'currency') -> type(TYPE);
Keyword : ('and' | 'array' | 'as' | 'asm' | 'begin' | 'case' | 'class' | 'const' | 'constructor' | 'destructor'
	| 'div' | 'do' | 'downto' | 'else' | 'end' | 'except' | 'exit' | 'file' | 'finally' | 'for' | 'function'
	| 'goto' | 'if' | 'implementation' | 'in' | 'inherited' | 'initialization' | 'finalization' | 'interface'
	| 'is' | 'label' | 'mod' | 'not' | 'object' | 'of' | 'on' | 'or' | 'out' | 'override' | 'packed'
	| 'private' | 'procedure' | 'program' | 'property' | 'protected' | 'public' | 'published' | 'raise'
	| 'record' | 'repeat' | 'set' | 'shl' | 'shr' | 'then' | 'to' | 'try' | 'type' | 'unit' | 'until' | 'uses'
	| 'var' | 'virtual' | 'while' | 'with' | 'xor' | 'result' | 'self') -> type(KEYWORD);

Identifier : '&'? [a-z_] [a-z_0-9]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);
