lexer grammar ErbLexer;

tokens {
	TAG_ERB_OPEN, TAG_DECLARATION, TAG_CDATA, COMMENT, TAG_NAME, PUNCTUATION_OPEN, TEXT, WS, LITERAL,
	TAG_ERB_OPEN_IN_TAG, WS_TAG, PUNCTUATION_CLOSE, ATTR_NAME, PUNCTUATION_EQUALS, ERROR_TAG,
	PUNCTUATION_SELF_CLOSE, ATTR_VALUE, ATTR_VALUE_QUOTE, ERROR_VALUE, TAG_ERB_CLOSE, TEXT_RUBY,
	TAG_ERB_OPEN_IN_VALUE, STRING_RUBY, PUNCTUATION_RUBY, WS_RUBY, TEXT_RUBY_NAME, ERROR_RUBY, NEWLINE_RUBY,
	TAG_2, STRING_2, PUNCTUATION_2, WS_2, TEXT_2, WS_3, ERROR_2, TAG_3, STRING_3, PUNCTUATION_3, TEXT_3,
	LITERAL_RUBY
}

ErbComment : '<%#' .*? ('%>' | EOF) -> type(COMMENT);
ErbOpen : '<%' [=\-]? -> type(TAG_ERB_OPEN), pushMode(RUBY);
Comment : '<!--' .*? ('-->' | EOF) -> type(COMMENT);
Declaration : ('<?' .*? ('?>' | EOF) | '<!' [a-zA-Z] ~'>'* '>') -> type(TAG_DECLARATION);
CData : '<![CDATA[' .*? ']]>' -> type(TAG_CDATA);
Open : ('<' | '</') -> type(PUNCTUATION_OPEN), pushMode(TAG_START);
Entity : '&' ('#' [0-9]+ | '#' [xX] [0-9a-fA-F]+ | [a-zA-Z] [a-zA-Z0-9]*) ';' -> type(LITERAL);
Text : ~[<&\r\n]+ -> type(TEXT);
Amp : '&' -> type(TEXT);
Newline : ('\r'? '\n' | '\r') -> type(WS);

mode TAG_START;
TagName : [a-zA-Z] [a-zA-Z0-9:_.\-]* -> type(TAG_NAME), mode(TAG);
StartClose : '>' -> type(PUNCTUATION_CLOSE), popMode;
StartWs : [ \t\r\n]+ -> type(WS_TAG);
StartError : . -> type(ERROR_TAG), mode(TAG);

mode TAG;
TagErbComment : '<%#' .*? ('%>' | EOF) -> type(COMMENT);
TagErbOpen : '<%' [=\-]? -> type(TAG_ERB_OPEN_IN_TAG), pushMode(RUBY);
Close : '>' -> type(PUNCTUATION_CLOSE), popMode;
SelfClose : '/>' -> type(PUNCTUATION_SELF_CLOSE), popMode;
AttrName : [a-zA-Z_:@\-] [a-zA-Z0-9_:.@\-]* -> type(ATTR_NAME);
Equals : '=' -> type(PUNCTUATION_EQUALS);
QuoteOpen : '"' -> type(ATTR_VALUE_QUOTE), pushMode(VALUE);
ValueSq : '\'' ~'\''* '\'' -> type(ATTR_VALUE);
ValueUnquoted : ~[ \t\r\n"'=<>`/]+ -> type(ATTR_VALUE);
TagWs : [ \t\r\n]+ -> type(WS_TAG);
TagError : . -> type(ERROR_TAG);

mode VALUE;
ValueErbOpen : '<%' [=\-]? -> type(TAG_ERB_OPEN_IN_VALUE), pushMode(RUBY);
QuoteClose : '"' -> type(ATTR_VALUE_QUOTE), popMode;
ValueText : (~["<] | '<' ~'%')+ -> type(ATTR_VALUE);
ValueLt : '<' -> type(ATTR_VALUE);

mode RUBY;
RubyClose : '-'? '%>' -> type(TAG_ERB_CLOSE), popMode;
RubyComment : '#' (~[%\r\n] | '%' ~[>\r\n])* -> type(TEXT_RUBY);
RubyString : ('"' (~["\\] | '\\' .)* '"' | '\'' (~['\\] | '\\' .)* '\'') -> type(STRING_RUBY);
RubyNumber : [0-9] [0-9_]* ('.' [0-9]+)? -> type(LITERAL_RUBY);
RubyName : ('@' '@'? | '$' | ':')? [a-zA-Z_\u0080-\uFFFF] [a-zA-Z_0-9\u0080-\uFFFF]* [?!]? -> type(TEXT_RUBY_NAME);
RubyPunctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\`] -> type(PUNCTUATION_RUBY);
RubyWs : [ \t\f]+ -> type(WS_RUBY);
RubyNewline : ('\r'? '\n' | '\r') -> type(NEWLINE_RUBY);
RubyError : . -> type(ERROR_RUBY);
