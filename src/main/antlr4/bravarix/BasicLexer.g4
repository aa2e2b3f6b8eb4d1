lexer grammar BasicLexer;

options { caseInsensitive = true; }

tokens {
	STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT, ERROR
}

Comment : ('\'' | 'rem' ([ \t] | EOF)) ~[\r\n]* -> type(COMMENT);
RemLine : 'rem' {_input.LA(1) == '\n' || _input.LA(1) == '\r'}? -> type(COMMENT);
StringLit : '"' (~["\r\n] | '""')* '"'? -> type(STRING);

Constant : ('true' | 'false' | 'nothing' | 'null' | 'empty') -> type(LITERAL);
Number : ((Digits ('.' Digits?)? | '.' Digits) ('e' [+\-]? Digits)? [%&!#@]? | '&h' [0-9a-f]+ | '&o' [0-7]+ | '#' [0-9/: ]+ '#') -> type(LITERAL);

Keyword : ('and' | 'as' | 'boolean' | 'byref' | 'byval' | 'call' | 'case' | 'class' | 'const' | 'data' | 'dim'
	| 'do' | 'double' | 'each' | 'else' | 'elseif' | 'end' | 'exit' | 'for' | 'function' | 'get' | 'gosub'
	| 'goto' | 'if' | 'imports' | 'in' | 'input' | 'integer' | 'is' | 'let' | 'long' | 'loop' | 'mod' | 'module'
	| 'new' | 'next' | 'not' | 'object' | 'on' | 'option' | 'or' | 'peek' | 'poke' | 'print' | 'private'
	| 'property' | 'public' | 'read' | 'redim' | 'restore' | 'return' | 'select' | 'set' | 'single' | 'step'
	| 'stop' | 'string' | 'sub' | 'then' | 'to' | 'until' | 'variant' | 'wend' | 'while' | 'with' | 'xor'
	| 'explicit' | 'byte' | 'date' | 'me' | 'shared' | 'static' | 'type' | 'integer') -> type(KEYWORD);

Identifier : [a-z_] [a-z_0-9]* [$%!#&]? -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : ([ \t\f]+ | '_' '\r'? '\n') -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9]+;
