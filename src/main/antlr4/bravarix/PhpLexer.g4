lexer grammar PhpLexer;

tokens {
	TAG_DECLARATION, COMMENT, PUNCTUATION_OPEN, PUNCTUATION_OPEN_END, TEXT, WS, LITERAL, TAG_NAME, WS_TAG,
	PUNCTUATION_CLOSE, ATTR_NAME, PUNCTUATION_EQUALS, ERROR_TAG, PUNCTUATION_SELF_CLOSE, ATTR_VALUE_QUOTED,
	ATTR_VALUE_UNQUOTED, ERROR, TAG_PHP, TEXT_RAW, WS_PHP, COMMENT_LINE, COMMENT_BLOCK, STRING, LITERAL_PHP,
	PUNCTUATION_PHP, KEYWORD, IDENTIFIER
}

@members {
	private boolean opening;
	private String rawName;

	private boolean followedBy(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (Character.toLowerCase(_input.LA(i + 1)) != name.charAt(i)) {
				return false;
			}
		}
		return !Character.isLetterOrDigit(_input.LA(name.length() + 1));
	}
}

PhpOpen : ('<?php' | '<?=' | '<?') -> type(TAG_PHP), pushMode(PHP);
Comment : '<!--' .*? ('-->' | EOF) -> type(COMMENT);
Declaration : '<!' [a-zA-Z] ~'>'* '>' -> type(TAG_DECLARATION);
Open : '<' {opening = true;} -> type(PUNCTUATION_OPEN), pushMode(TAG_START);
OpenEnd : '</' {opening = false;} -> type(PUNCTUATION_OPEN_END), pushMode(TAG_START);
Entity : '&' ('#' [0-9]+ | '#' [xX] [0-9a-fA-F]+ | [a-zA-Z] [a-zA-Z0-9]*) ';' -> type(LITERAL);
Text : ~[<&\r\n]+ -> type(TEXT);
Amp : '&' -> type(TEXT);
Newline : ('\r'? '\n' | '\r') -> type(WS);

mode TAG_START;
TagName : [a-zA-Z] [a-zA-Z0-9:_.\-]* {
	String name = getText().toLowerCase();
	rawName = opening && (name.equals("script") || name.equals("style")) ? name : null;
} -> type(TAG_NAME), mode(TAG);
StartClose : '>' -> type(PUNCTUATION_CLOSE), popMode;
StartWs : [ \t\r\n]+ -> type(WS_TAG);
StartError : . -> type(ERROR_TAG), mode(TAG);

mode TAG;
TagPhpOpen : ('<?php' | '<?=' | '<?') -> type(TAG_PHP), pushMode(PHP);
Close : '>' {
	popMode();
	if (rawName != null) {
		pushMode(RAW);
	}
} -> type(PUNCTUATION_CLOSE);
SelfClose : '/>' -> type(PUNCTUATION_SELF_CLOSE), popMode;
AttrName : [a-zA-Z_:@\-] [a-zA-Z0-9_:.@\-]* -> type(ATTR_NAME);
Equals : '=' -> type(PUNCTUATION_EQUALS);
ValueQuoted : ('"' ~'"'* '"' | '\'' ~'\''* '\'') -> type(ATTR_VALUE_QUOTED);
ValueUnquoted : ~[ \t\r\n"'=<>`/]+ -> type(ATTR_VALUE_UNQUOTED);
TagWs : [ \t\r\n]+ -> type(WS_TAG);
TagError : . -> type(ERROR_TAG);

mode RAW;
RawEnd : '</' {followedBy(rawName)}? {opening = false;} -> type(PUNCTUATION_OPEN_END), mode(TAG_START);
RawPhpOpen : ('<?php' | '<?=' | '<?') -> type(TAG_PHP), pushMode(PHP);
RawLt : '<' -> type(TEXT_RAW);
RawText : ~'<'+ -> type(TEXT_RAW);

mode PHP;
PhpClose : '?>' -> type(TAG_PHP), popMode;
PhpBlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
PhpLineComment : ('//' | '#') (~[\r\n?] | '?' ~[>\r\n])* -> type(COMMENT_LINE);
PhpAttribute : '#[' -> type(PUNCTUATION_PHP);
PhpString : ('"' (~["\\] | '\\' .)* '"' | '\'' (~['\\] | '\\' .)* '\'' | '`' (~[`\\] | '\\' .)* '`') -> type(STRING);
PhpConstant : ([tT][rR][uU][eE] | [fF][aA][lL][sS][eE] | [nN][uU][lL][lL]) -> type(LITERAL_PHP);
PhpNumber : (([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ([eE] [+\-]? [0-9]+)? | '0' [xXbBoO] [0-9a-fA-F_]+) -> type(LITERAL_PHP);
PhpKeyword : ('abstract' | 'and' | 'array' | 'as' | 'break' | 'callable' | 'case' | 'catch' | 'class' | 'clone'
	| 'const' | 'continue' | 'declare' | 'default' | 'do' | 'echo' | 'else' | 'elseif' | 'empty' | 'enddeclare'
	| 'endfor' | 'endforeach' | 'endif' | 'endswitch' | 'endwhile' | 'enum' | 'extends' | 'final' | 'finally'
	| 'fn' | 'for' | 'foreach' | 'function' | 'global' | 'goto' | 'if' | 'implements' | 'include'
	| 'include_once' | 'instanceof' | 'insteadof' | 'interface' | 'isset' | 'list' | 'match' | 'namespace'
	| 'new' | 'or' | 'print' | 'private' | 'protected' | 'public' | 'readonly' | 'require' | 'require_once'
	| 'return' | 'static' | 'switch' | 'throw' | 'trait' | 'try' | 'unset' | 'use' | 'var' | 'while' | 'xor'
	| 'yield' | 'int' | 'float' | 'bool' | 'string' | 'void' | 'mixed' | 'self' | 'parent') -> type(KEYWORD);
PhpIdentifier : '$'* [a-zA-Z_\u0080-\uFFFF] [a-zA-Z_0-9\u0080-\uFFFF]* -> type(IDENTIFIER);
PhpPunctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION_PHP);
PhpWs : [ \t\f\r\n]+ -> type(WS_PHP);
PhpError : . -> type(ERROR);
