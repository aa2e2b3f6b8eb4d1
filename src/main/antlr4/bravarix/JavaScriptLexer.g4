lexer grammar JavaScriptLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

TemplateString : '`' (~[`\\] | '\\' .)* '`' -> type(STRING);
StringLit : '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
StringLit2 : '\'' (~['\\\r\n] | '\\' .)* '\'' -> type(STRING);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'null' | 'undefined' | 'NaN' | 'Infinity') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? 'n'? -> type(LITERAL);
HexNumber : '0' [xXoObB] [0-9a-fA-F_]+ 'n'? -> type(LITERAL);

Type : ('boolean' | 'number' | 'string' | 'symbol' | 'bigint' | 'any' | 'unknown' | 'never' | 'void' | 'object') -> type(TYPE);
Keyword : ('abstract' | 'as' | 'async' | 'await' | 'break' | 'case' | 'catch' | 'class' | 'const' | 'constructor'
	| 'continue' | 'debugger' | 'declare' | 'default' | 'delete' | 'do' | 'else' | 'enum' | 'export' | 'extends'
	| 'finally' | 'for' | 'from' | 'function' | 'get' | 'if' | 'implements' | 'import' | 'in' | 'instanceof'
	| 'interface' | 'keyof' | 'let' | 'namespace' | 'new' | 'of' | 'private' | 'protected' | 'public' | 'readonly'
	| 'return' | 'set' | 'static' | 'super' | 'switch' | 'this' | 'throw' | 'try' | 'type' | 'typeof' | 'var'
	| 'while' | 'with' | 'yield') -> type(KEYWORD);

Identifier : Letter (Letter | [0-9])* -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_$] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
