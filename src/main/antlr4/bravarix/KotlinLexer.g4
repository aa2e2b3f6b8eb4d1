lexer grammar KotlinLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, IDENTIFIER, TYPE, KEYWORD, ANNOTATION, PRAGMA, IDENTIFIER_QUOTED,
	WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

Shebang : '#!' ~[\r\n]* -> type(PRAGMA);
TripleString : '"""' .*? '"""' '"'* -> type(STRING);
StringLit : '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
CharLit : '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*) '\'' -> type(LITERAL);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'null') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? ([fFL] | [uU] 'L'?)? -> type(LITERAL);
HexNumber : '0' [xXbB] [0-9a-fA-F_]+ [uU]? 'L'? -> type(LITERAL);

Type : ('Any' | 'Boolean' | 'Byte' | 'Char' | 'Double' | 'Float' | 'Int' | 'Long' | 'Nothing' | 'Short' | 'String'
	| 'Unit' | 'Array' | 'List' | 'Map' | 'Set') -> type(TYPE);
Keyword : ('abstract' | 'annotation' | 'as' | 'break' | 'by' | 'catch' | 'class' | 'companion' | 'const' | 'constructor'
	| 'continue' | 'crossinline' | 'data' | 'do' | 'else' | 'enum' | 'external' | 'final' | 'finally' | 'for' | 'fun'
	| 'get' | 'if' | 'import' | 'in' | 'infix' | 'init' | 'inline' | 'inner' | 'interface' | 'internal' | 'is'
	| 'lateinit' | 'noinline' | 'object' | 'open' | 'operator' | 'out' | 'override' | 'package' | 'private'
	| 'protected' | 'public' | 'reified' | 'return' | 'sealed' | 'set' | 'super' | 'suspend' | 'tailrec' | 'this'
	| 'throw' | 'try' | 'typealias' | 'val' | 'value' | 'var' | 'vararg' | 'when' | 'where' | 'while') -> type(KEYWORD);

Annotation : '@' (Letter (Letter | [0-9])* ':')? Letter (Letter | [0-9])* ('.' Letter (Letter | [0-9])*)* -> type(ANNOTATION);
Identifier : Letter (Letter | [0-9])* -> type(IDENTIFIER);
QuotedIdentifier : '`' ~[`\r\n]+ '`' -> type(IDENTIFIER_QUOTED);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
