lexer grammar PerlLexer;

tokens {
	PRAGMA, STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_POD, ERROR
}

Shebang : '#!' ~[\r\n]* {setType(_tokenStartCharIndex == 0 ? PRAGMA : COMMENT_LINE);};
DataSection : ('__END__' | '__DATA__') .* -> type(PRAGMA);
Pod : '=' [a-zA-Z]+ .*? ('\n=cut' ~[\r\n]* | EOF) {_tokenStartCharPositionInLine == 0}? -> type(COMMENT_POD);
LineComment : '#' ~[\r\n]* -> type(COMMENT_LINE);

StringLit : ('"' (~["\\] | '\\' .)* '"' | '\'' (~['\\] | '\\' .)* '\'' | '`' (~[`\\] | '\\' .)* '`') -> type(STRING);
QuoteLike : ('q' | 'qq' | 'qw' | 'qr' | 'qx' | 'm') [ \t]* ('(' ~')'* ')' | '{' ~'}'* '}' | '[' ~']'* ']' | '/' (~[/\\\r\n] | '\\' .)* '/' | '|' ~'|'* '|') [a-z]* -> type(STRING);
Substitute : ('s' | 'tr' | 'y') '/' (~[/\\\r\n] | '\\' .)* '/' (~[/\\\r\n] | '\\' .)* '/' [a-z]* -> type(STRING);
Match : '=~' [ \t]* '/' (~[/\\\r\n] | '\\' .)* '/' [a-z]* -> type(STRING);

Number : (Digits ('.' Digits)? ([eE] [+\-]? Digits)? | '0' [xXbB] [0-9a-fA-F_]+) -> type(LITERAL);

Keyword : ('my' | 'our' | 'local' | 'sub' | 'if' | 'elsif' | 'else' | 'unless' | 'while' | 'until' | 'for'
	| 'foreach' | 'do' | 'last' | 'next' | 'redo' | 'return' | 'use' | 'no' | 'require' | 'package' | 'and' | 'or'
	| 'not' | 'eq' | 'ne' | 'lt' | 'gt' | 'le' | 'ge' | 'cmp' | 'print' | 'printf' | 'die' | 'warn' | 'eval'
	| 'defined' | 'undef' | 'shift' | 'push' | 'pop' | 'keys' | 'values' | 'each' | 'open' | 'close' | 'bless'
	| 'ref' | 'scalar' | 'wantarray' | 'BEGIN' | 'END') -> type(KEYWORD);

Variable : ([$@%] '#'? | '&') '$'? ([a-zA-Z_] [a-zA-Z_0-9]* ('::' [a-zA-Z_] [a-zA-Z_0-9]*)* | [0-9]+ | [_!@/\\,;.0&`'+]) -> type(IDENTIFIER);
Identifier : [a-zA-Z_] [a-zA-Z_0-9]* ('::' [a-zA-Z_] [a-zA-Z_0-9]*)* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
