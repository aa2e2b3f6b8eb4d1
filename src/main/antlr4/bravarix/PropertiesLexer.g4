lexer grammar PropertiesLexer;

tokens {
	COMMENT, NEWLINE, ATTR_NAME, PUNCTUATION, WS, ERROR, ATTR_VALUE
}

Comment : [#!] ~[\r\n]* -> type(COMMENT);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Ws : [ \t\f]+ -> type(WS);
Key : KeyChar+ -> type(ATTR_NAME), mode(SEPARATOR);

mode SEPARATOR;
SepWs : [ \t\f]+ -> type(WS);
Separator : [=:] -> type(PUNCTUATION), mode(VALUE);
SepNewline : ('\r'? '\n' | '\r') -> type(NEWLINE), mode(DEFAULT_MODE);
SepValue : ~[ \t\f\r\n=:\\] ValueChar* -> type(ATTR_VALUE), mode(DEFAULT_MODE);
SepContinued : '\\' ('\r'? '\n' | '\r') [ \t\f]* -> type(WS);

mode VALUE;
ValueWs : [ \t\f]+ -> type(WS);
Value : ValueChar+ -> type(ATTR_VALUE), mode(DEFAULT_MODE);
ValueNewline : ('\r'? '\n' | '\r') -> type(NEWLINE), mode(DEFAULT_MODE);

fragment KeyChar : ~[ \t\f\r\n=:\\#!] | '\\' . | [#!];
fragment ValueChar : ~[\r\n\\] | '\\' ('\r'? '\n' | '\r' | .);
