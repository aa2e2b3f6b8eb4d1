lexer grammar XmlLexer;

tokens {
	TAG_DECLARATION, COMMENT, PUNCTUATION_OPEN, TEXT, WS, LITERAL, TAG_NAME, WS_TAG, PUNCTUATION_CLOSE,
	ATTR_NAME, PUNCTUATION_EQUALS, ERROR_TAG, PUNCTUATION_SLASH, ATTR_VALUE_DQ, ATTR_VALUE_SQ, ERROR,
	TAG_CDATA, TEXT_CDATA
}

Comment : '<!--' .*? ('-->' | EOF) -> type(COMMENT);
Declaration : ('<?' .*? ('?>' | EOF) | '<!' [a-zA-Z] (~[>[] | '[' ~']'* ']')* '>') -> type(TAG_DECLARATION);
CDataOpen : '<![CDATA[' -> type(TAG_CDATA), pushMode(CDATA);
Open : ('<' | '</') -> type(PUNCTUATION_OPEN), pushMode(TAG_START);
Entity : '&' ('#' [0-9]+ | '#x' [0-9a-fA-F]+ | [a-zA-Z_] [a-zA-Z_0-9.\-]*) ';' -> type(LITERAL);
Text : ~[<&\r\n]+ -> type(TEXT);
Newline : ('\r'? '\n' | '\r') -> type(WS);
Amp : '&' -> type(TEXT);

mode TAG_START;
TagName : NameStart NameChar* -> type(TAG_NAME), mode(TAG);
StartClose : '>' -> type(PUNCTUATION_CLOSE), popMode;
StartWs : [ \t\r\n]+ -> type(WS_TAG);
StartError : . -> type(ERROR_TAG), mode(TAG);

mode TAG;
Close : ('>' | '/>' | '?>') -> type(PUNCTUATION_CLOSE), popMode;
AttrName : NameStart NameChar* -> type(ATTR_NAME);
Equals : '=' -> type(PUNCTUATION_EQUALS);
Slash : '/' -> type(PUNCTUATION_SLASH);
ValueDq : '"' ~'"'* '"' -> type(ATTR_VALUE_DQ);
ValueSq : '\'' ~'\''* '\'' -> type(ATTR_VALUE_SQ);
TagWs : [ \t\r\n]+ -> type(WS_TAG);
TagError : . -> type(ERROR_TAG);

mode CDATA;
CDataClose : ']]>' -> type(TAG_CDATA), popMode;
CDataText : (~']' | ']' ~']' | ']]' ~'>')+ -> type(TEXT_CDATA);

fragment NameStart : [a-zA-Z_:] | ~[\u0000-\u007F\uD800-\uDBFF];
fragment NameChar : NameStart | [0-9.\-];
