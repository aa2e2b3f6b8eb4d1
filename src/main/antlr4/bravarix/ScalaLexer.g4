lexer grammar ScalaLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, TYPE, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

TripleString : 's'? '"""' .*? '"""' '"'* -> type(STRING);
StringLit : [sf]? '"' (~["\\\r\n] | '\\' .)* '"' -> type(STRING);
CharLit : '\'' (~['\\\r\n] | '\\' ~[\r\n] [0-9a-fA-F]*) '\'' -> type(LITERAL);
SymbolLit : '\'' [a-zA-Z_] [a-zA-Z_0-9]* -> type(LITERAL);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'null') -> type(LITERAL);
Number : (Digits ('.' Digits?)? | '.' Digits) ([eE] [+\-]? Digits)? [lLfFdD]? -> type(LITERAL);
HexNumber : '0' [xX] [0-9a-fA-F_]+ [lL]? -> type(LITERAL);

Type : ('Boolean' | 'Byte' | 'Char' | 'Double' | 'Float' | 'Int' | 'Long' | 'Short' | 'String' | 'Unit' | 'Any'
	| 'AnyRef' | 'AnyVal' | 'Nothing' | 'Null' | 'Option' | 'List' | 'Seq' | 'Map') -> type(TYPE);
Keyword : ('abstract' | 'case' | 'catch' | 'class' | 'def' | 'do' | 'else' | 'enum' | 'export' | 'extends' | 'final'
	| 'finally' | 'for' | 'forSome' | 'given' | 'if' | 'implicit' | 'import' | 'lazy' | 'match' | 'new' | 'object'
	| 'override' | 'package' | 'private' | 'protected' | 'return' | 'sealed' | 'super' | 'then' | 'this' | 'throw'
	| 'trait' | 'try' | 'type' | 'using' | 'val' | 'var' | 'while' | 'with' | 'yield') -> type(KEYWORD);

Identifier : (Letter (Letter | [0-9])* | '`' ~[`\r\n]+ '`') -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_$] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
