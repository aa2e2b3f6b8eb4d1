lexer grammar SwiftLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, IDENTIFIER, TYPE, KEYWORD, IDENTIFIER_ATTRIBUTE, WS, NEWLINE,
	COMMENT_LINE, COMMENT_BLOCK, ERROR
}

TripleString : '#'* '"""' .*? '"""' '#'* -> type(STRING);
StringLit : '#'* '"' (~["\\\r\n] | '\\' .)* '"' '#'* -> type(STRING);

BlockComment : '/*' (BlockComment | .)*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : '//' ~[\r\n]* -> type(COMMENT_LINE);

Constant : ('true' | 'false' | 'nil') -> type(LITERAL);
Number : (Digits ('.' Digits)?) ([eE] [+\-]? Digits)? -> type(LITERAL);
HexNumber : '0' [xXoObB] [0-9a-fA-F_]+ -> type(LITERAL);

Type : ('Any' | 'AnyObject' | 'Bool' | 'Character' | 'Double' | 'Float' | 'Int' | 'Int8' | 'Int16' | 'Int32' | 'Int64'
	| 'String' | 'UInt' | 'UInt8' | 'UInt16' | 'UInt32' | 'UInt64' | 'Void' | 'Self' | 'Array' | 'Dictionary'
	| 'Set' | 'Optional') -> type(TYPE);
Keyword : ('as' | 'associatedtype' | 'async' | 'await' | 'break' | 'case' | 'catch' | 'class' | 'continue' | 'default'
	| 'defer' | 'deinit' | 'do' | 'else' | 'enum' | 'extension' | 'fallthrough' | 'fileprivate' | 'final' | 'for'
	| 'func' | 'get' | 'guard' | 'if' | 'import' | 'in' | 'init' | 'inout' | 'internal' | 'is' | 'lazy' | 'let'
	| 'mutating' | 'open' | 'operator' | 'override' | 'private' | 'protocol' | 'public' | 'repeat' | 'required'
	| 'rethrows' | 'return' | 'self' | 'set' | 'some' | 'static' | 'struct' | 'subscript' | 'super' | 'switch'
	| 'throw' | 'throws' | 'try' | 'typealias' | 'var' | 'weak' | 'where' | 'while' | 'willSet' | 'didSet'
	| '#if' | '#else' | '#elseif' | '#endif' | '#available' | '#selector') -> type(KEYWORD);

Attribute : '@' Letter (Letter | [0-9])* -> type(IDENTIFIER_ATTRIBUTE);
Identifier : (Letter (Letter | [0-9])* | '`' ~[`\r\n]+ '`' | '$' [0-9a-zA-Z_]+) -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
