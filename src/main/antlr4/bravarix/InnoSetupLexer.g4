lexer grammar InnoSetupLexer;

options { caseInsensitive = true; }

tokens {
	PRAGMA_SECTION, PRAGMA_DIRECTIVE, STRING, LITERAL, PUNCTUATION, IDENTIFIER, WS, NEWLINE, COMMENT, KEYWORD,
	COMMENT_CODE, WS_CODE, IDENTIFIER_CODE, ERROR, STRING_CODE, PUNCTUATION_CODE, LITERAL_CODE
}

Section : '[' [a-z]+ ']' {_tokenStartCharPositionInLine == 0}? {
	if (getText().equalsIgnoreCase("[code]")) {
		mode(CODE);
	}
} -> type(PRAGMA_SECTION);
Directive : '#' [ \t]* [a-z]+ ~[\r\n]* -> type(PRAGMA_DIRECTIVE);
Comment : (';' ~[\r\n]* {_tokenStartCharPositionInLine == 0}? | '//' ~[\r\n]*) -> type(COMMENT);
StringLit : '"' ~["\r\n]* '"' -> type(STRING);
Number : [0-9]+ ('.' [0-9]+)* -> type(LITERAL);
Constant : '{' ~[}\r\n]* '}' -> type(LITERAL);
Identifier : [a-z_] [a-z_0-9]* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\'] -> type(PUNCTUATION);
Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

mode CODE;
CodeSection : '[' [a-z]+ ']' {_tokenStartCharPositionInLine == 0}? -> type(PRAGMA_SECTION), mode(DEFAULT_MODE);
CodeDirective : '#' [ \t]* [a-z]+ ~[\r\n]* {_tokenStartCharPositionInLine == 0}? -> type(PRAGMA_DIRECTIVE);
CodeComment : ('{' .*? ('}' | EOF) | '(*' .*? ('*)' | EOF) | '//' ~[\r\n]*) -> type(COMMENT_CODE);
CodeString : ('\'' ~['\r\n]* '\'' | '#' [0-9]+ | '#$' [0-9a-f]+)+ -> type(STRING_CODE);
CodeNumber : ([0-9]+ ('.' [0-9]+)? ('e' [+\-]? [0-9]+)? | '$' [0-9a-f]+) -> type(LITERAL_CODE);
CodeConstant : ('true' | 'false' | 'nil') -> type(LITERAL_CODE);
CodeKeyword : ('and' | 'array' | 'begin' | 'case' | 'const' | 'div' | 'do' | 'downto' | 'else' | 'end' | 'except'
	| 'exit' | 'finally' | 'for' | 'function' | 'if' | 'mod' | 'not' | 'of' | 'or' | 'procedure' | 'record'
	| 'repeat' | 'result' | 'shl' | 'shr' | 'then' | 'to' | 'try' | 'type' | 'until' | 'var' | 'while' | 'with'
	| 'xor' | 'boolean' | 'integer' | 'string' | 'cardinal' | 'longint' | 'char' | 'extended') -> type(KEYWORD);
CodeIdentifier : [a-z_] [a-z_0-9]* -> type(IDENTIFIER_CODE);
CodePunctuation : [()[\];,.=<>!~?:+\-*/&|^%@$\\] -> type(PUNCTUATION_CODE);
CodeWs : [ \t\f\r\n]+ -> type(WS_CODE);
CodeError : . -> type(ERROR);
