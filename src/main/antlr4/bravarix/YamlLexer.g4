lexer grammar YamlLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT, ERROR
}

@members {
	private boolean followedByColon() {
		int i = 1;
		while (_input.LA(i) == ' ' || _input.LA(i) == '\t') {
			i++;
		}
		int next = _input.LA(i + 1);
		return _input.LA(i) == ':' && (next == ' ' || next == '\t' || next == '\r' || next == '\n' || next == EOF);
	}
}

Comment : '#' ~[\r\n]* -> type(COMMENT);
DocumentMarker : ('---' | '...') -> type(PUNCTUATION);
Directive : '%' ~[\r\n]* -> type(KEYWORD);

QuotedString : Quoted {setType(followedByColon() ? IDENTIFIER : STRING);};
BlockScalar : [|>] [+\-]? [0-9]? -> type(PUNCTUATION);

Keyword : ('true' | 'false' | 'yes' | 'no' | 'on' | 'off' | 'True' | 'False' | 'TRUE' | 'FALSE' | 'null' | 'Null'
	| 'NULL' | '~' | ('!' '!'? [a-zA-Z0-9_\-]* ('<' ~'>'* '>')?) | [&*] ~[ \t\r\n,[\]{}]+) -> type(KEYWORD);
Number : [+\-]? ((Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? | '0x' [0-9a-fA-F]+ | '0o' [0-7]+ | '.inf' | '.nan') -> type(LITERAL);
Plain : PlainStart PlainChar* ([ \t]+ PlainStart PlainChar*)* {setType(followedByColon() ? IDENTIFIER : STRING);};
Punctuation : [:?\-,[\]{}] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Quoted : '"' (~["\\] | '\\' .)* '"' | '\'' (~['] | '\'\'')* '\'';
fragment PlainStart : ~[ \t\r\n#:,[\]{}'"|>&*!%@`\-?] | [:?\-] ~[ \t\r\n,[\]{}];
fragment PlainChar : ~[ \t\r\n:#,[\]{}] | ':' ~[ \t\r\n,[\]{}] | '#';
fragment Digits : [0-9] [0-9_]*;
