lexer grammar HtmlLexer;

tokens {
	TAG_DECLARATION, COMMENT, PUNCTUATION_OPEN, PUNCTUATION_OPEN_END, TEXT, WS, LITERAL, TAG_NAME, WS_TAG,
	PUNCTUATION_CLOSE, ATTR_NAME, PUNCTUATION_EQUALS, ERROR_TAG, PUNCTUATION_SELF_CLOSE, ATTR_VALUE_QUOTED,
	ATTR_VALUE_UNQUOTED, WS_SCRIPT, TAG_CDATA, TEXT_STYLE, PUNCTUATION_STYLE, STRING, LITERAL_SCRIPT,
	PUNCTUATION_SCRIPT, TYPE, KEYWORD, IDENTIFIER, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

@members {
	private boolean opening;
	private int rawMode = -1;

	private boolean followedBy(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (Character.toLowerCase(_input.LA(i + 1)) != name.charAt(i)) {
				return false;
			}
		}
		return !Character.isLetterOrDigit(_input.LA(name.length() + 1));
	}
}

Comment : '<!--' .*? ('-->' | EOF) -> type(COMMENT);
Declaration : ('<?' .*? ('?>' | EOF) | '<!' [a-zA-Z] ~'>'* '>') -> type(TAG_DECLARATION);
CData : '<![CDATA[' .*? ']]>' -> type(TAG_CDATA);
Open : '<' {opening = true;} -> type(PUNCTUATION_OPEN), pushMode(TAG_START);
OpenEnd : '</' {opening = false;} -> type(PUNCTUATION_OPEN_END), pushMode(TAG_START);
Entity : '&' ('#' [0-9]+ | '#' [xX] [0-9a-fA-F]+ | [a-zA-Z] [a-zA-Z0-9]*) ';' -> type(LITERAL);
Text : ~[<&\r\n]+ -> type(TEXT);
Amp : '&' -> type(TEXT);
Newline : ('\r'? '\n' | '\r') -> type(WS);

mode TAG_START;
TagName : [a-zA-Z] [a-zA-Z0-9:_.\-]* {
	String name = getText().toLowerCase();
	rawMode = !opening ? -1 : name.equals("script") ? SCRIPT : name.equals("style") ? STYLE : -1;
} -> type(TAG_NAME), mode(TAG);
StartClose : '>' -> type(PUNCTUATION_CLOSE), popMode;
StartWs : [ \t\r\n]+ -> type(WS_TAG);
StartError : . -> type(ERROR_TAG), mode(TAG);

mode TAG;
Close : '>' {
	popMode();
	if (rawMode >= 0) {
		pushMode(rawMode);
	}
} -> type(PUNCTUATION_CLOSE);
SelfClose : '/>' -> type(PUNCTUATION_SELF_CLOSE), popMode;
AttrName : [a-zA-Z_:@\-] [a-zA-Z0-9_:.@\-]* -> type(ATTR_NAME);
Equals : '=' -> type(PUNCTUATION_EQUALS);
ValueQuoted : ('"' ~'"'* '"' | '\'' ~'\''* '\'') -> type(ATTR_VALUE_QUOTED);
ValueUnquoted : ~[ \t\r\n"'=<>`/]+ -> type(ATTR_VALUE_UNQUOTED);
TagWs : [ \t\r\n]+ -> type(WS_TAG);
TagError : . -> type(ERROR_TAG);

mode STYLE;
StyleEnd : '</' {followedBy("style")}? {opening = false;} -> type(PUNCTUATION_OPEN_END), mode(TAG_START);
StyleLt : '<' -> type(PUNCTUATION_STYLE);
StyleText : ~'<'+ -> type(TEXT_STYLE);

mode SCRIPT;
ScriptEnd : '</' {followedBy("script")}? {opening = false;} -> type(PUNCTUATION_OPEN_END), mode(TAG_START);
ScriptBlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
ScriptLineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);
ScriptString : ('"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'' | '`' (~[`\\] | '\\' .)* '`') -> type(STRING);
ScriptConstant : ('true' | 'false' | 'null' | 'undefined' | 'NaN' | 'Infinity') -> type(LITERAL_SCRIPT);
ScriptNumber : (([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+\-]? [0-9]+)? | '0' [xXoObB] [0-9a-fA-F]+) -> type(LITERAL_SCRIPT);
ScriptType : ('boolean' | 'number' | 'string' | 'object' | 'symbol' | 'bigint') -> type(TYPE);
ScriptKeyword : ('async' | 'await' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'continue' | 'debugger'
	| 'default' | 'delete' | 'do' | 'else' | 'export' | 'extends' | 'finally' | 'for' | 'function' | 'if'
	| 'import' | 'in' | 'instanceof' | 'let' | 'new' | 'of' | 'return' | 'static' | 'super' | 'switch' | 'this'
	| 'throw' | 'try' | 'typeof' | 'var' | 'void' | 'while' | 'with' | 'yield') -> type(KEYWORD);
ScriptIdentifier : [a-zA-Z_$] [a-zA-Z_$0-9]* -> type(IDENTIFIER);
ScriptPunctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#\\] -> type(PUNCTUATION_SCRIPT);
ScriptWs : [ \t\f\r\n]+ -> type(WS_SCRIPT);
ScriptError : . -> type(ERROR);
