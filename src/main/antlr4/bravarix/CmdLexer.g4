lexer grammar CmdLexer;

options { caseInsensitive = true; }

tokens {
	ATTR_NAME, TAG, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT, ERROR
}

Comment : ('::' ~[\r\n]* | 'rem' ([ \t] ~[\r\n]*)?) -> type(COMMENT);
Label : ':' [a-z_0-9.\-]+ {_tokenStartCharPositionInLine == 0}? -> type(TAG);
Variable : ('%' '%'? '~'? [a-z0-9]* [a-z0-9*] | '%' [a-z_0-9]+ (':' ~[%\r\n]*)? '%' | '!' [a-z_0-9]+ (':' ~[!\r\n]*)? '!') -> type(ATTR_NAME);

StringLit : '"' ~["\r\n]* '"'? -> type(LITERAL);
Number : [0-9]+ -> type(LITERAL);

Keyword : ('assoc' | 'break' | 'call' | 'cd' | 'chdir' | 'cls' | 'color' | 'copy' | 'date' | 'defined' | 'del' | 'dir'
	| 'do' | 'echo' | 'else' | 'endlocal' | 'equ' | 'erase' | 'errorlevel' | 'exist' | 'exit' | 'for' | 'geq'
	| 'goto' | 'gtr' | 'if' | 'in' | 'leq' | 'lss' | 'md' | 'mkdir' | 'move' | 'neq' | 'not' | 'nul' | 'off'
	| 'on' | 'path' | 'pause' | 'popd' | 'prompt' | 'pushd' | 'rd' | 'ren' | 'rename' | 'rmdir' | 'set'
	| 'setlocal' | 'shift' | 'start' | 'time' | 'title' | 'type' | 'ver' | 'verify' | 'vol' | 'enabledelayedexpansion'
	| 'enableextensions' | 'disabledelayedexpansion') -> type(KEYWORD);

Identifier : [a-z_0-9\-.\\/$] [a-z_0-9\-.\\/$~#]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$'`\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);
