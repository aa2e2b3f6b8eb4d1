lexer grammar JsonLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, ERROR
}

@members {
	private boolean followedByColon() {
		for (int i = 1; ; i++) {
			int c = _input.LA(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return c == ':';
			}
		}
	}
}

StringLit : StringBody {setType(followedByColon() ? IDENTIFIER : STRING);};
Number : '-'? ('0' | [1-9] [0-9]*) ('.' [0-9]+)? ([eE] [+\-]? [0-9]+)? -> type(LITERAL);
Keyword : ('true' | 'false' | 'null') -> type(KEYWORD);
Punctuation : [{}[\],:] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment StringBody : '"' (~["\\\r\n] | '\\' .)* '"';
