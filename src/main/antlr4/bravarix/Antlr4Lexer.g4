lexer grammar Antlr4Lexer;

tokens {
	STRING, STRING_CHARSET, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

StringLit : ('\'' (~['\\\r\n] | '\\' .)* '\'' | '"' (~["\\\r\n] | '\\' .)* '"') -> type(STRING);
CharSet : '[' (~[\]\\\r\n] | '\\' .)* ']' -> type(STRING_CHARSET);

Keyword : ('grammar' | 'lexer' | 'parser' | 'fragment' | 'import' | 'tokens' | 'channels' | 'options' | 'mode'
	| 'returns' | 'locals' | 'throws' | 'catch' | 'finally' | 'skip' | 'more' | 'type' | 'channel' | 'pushMode'
	| 'popMode' | '@header' | '@members' | '@init' | '@after' | '@lexer::header' | '@lexer::members'
	| '@parser::header' | '@parser::members') -> type(KEYWORD);

Identifier : ([a-zA-Z_] [a-zA-Z_0-9]* | [0-9]+) -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);
