lexer grammar ClojureLexer;

tokens {
	COMMENT, STRING, LITERAL, PUNCTUATION, IDENTIFIER, WS, NEWLINE, ERROR
}

Comment : (';' ~[\r\n]* | '#!' ~[\r\n]*) -> type(COMMENT);
StringLit : '#'? '"' (~["\\] | '\\' .)* '"' -> type(STRING);

Keyword : ':' ':'? SymbolChar+ -> type(LITERAL);
CharLit : '\\' ('newline' | 'space' | 'tab' | 'backspace' | 'formfeed' | 'return' | 'u' Hex Hex Hex Hex | .) -> type(LITERAL);
Constant : ('nil' | 'true' | 'false') -> type(LITERAL);
Number : [+\-]? [0-9]+ ('.' [0-9]*)? ([eE] [+\-]? [0-9]+)? ([/] [0-9]+ | [NMr] [0-9a-zA-Z]*)? -> type(LITERAL);

Symbol : SymbolStart SymbolChar* -> type(IDENTIFIER);
Punctuation : ('#' [{(_'?^]? | [()[\]{}'`~@^] | '~@' | '#?@' | ',') -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Hex : [0-9a-fA-F];
fragment SymbolStart : ~[ \t\f\r\n()[\]{}"';@^`~\\,:#0-9];
fragment SymbolChar : ~[ \t\f\r\n()[\]{}"';@^`~\\,];
