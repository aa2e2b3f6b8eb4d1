lexer grammar SqlLexer;

options { caseInsensitive = true; }

tokens {
	PRAGMA, STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

MetaCommand : ('\\' [a-z] ~[\r\n]* | 'delimiter' [ \t] ~[\r\n]*) {_tokenStartCharPositionInLine == 0}? -> type(PRAGMA);

BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);
LineComment : ('--' | '#') ~[\r\n]* -> type(COMMENT_LINE);

StringLit : [nex]? '\'' (~['\\] | '\'\'' | '\\' .)* '\'' -> type(STRING);
DollarString : '$$' .*? '$$' -> type(STRING);

Constant : ('true' | 'false' | 'null') -> type(LITERAL);
Number : ((Digits ('.' Digits?)? | '.' Digits) ('e' [+\-]? Digits)? | '0x' [0-9a-f]+) -> type(LITERAL);

Keyword : ('add' | 'all' | 'alter' | 'and' | 'any' | 'as' | 'asc' | 'begin' | 'between' | 'by' | 'case' | 'check'
	| 'column' | 'commit' | 'constraint' | 'create' | 'cross' | 'database' | 'default' | 'delete' | 'desc'
	| 'distinct' | 'drop' | 'else' | 'end' | 'exists' | 'foreign' | 'from' | 'full' | 'function' | 'grant'
	| 'group' | 'having' | 'if' | 'in' | 'index' | 'inner' | 'insert' | 'into' | 'is' | 'join' | 'key' | 'left'
	| 'like' | 'limit' | 'not' | 'offset' | 'on' | 'or' | 'order' | 'outer' | 'primary' | 'procedure'
	| 'references' | 'replace' | 'return' | 'returns' | 'right' | 'rollback' | 'select' | 'set' | 'table' | 'then'
	| 'transaction' | 'trigger' | 'truncate' | 'union' | 'unique' | 'update' | 'using' | 'values' | 'view'
	| 'when' | 'where' | 'with' | 'int' | 'integer' | 'bigint' | 'smallint' | 'varchar' | 'char' | 'text'
	| 'date' | 'timestamp' | 'boolean' | 'decimal' | 'numeric' | 'float' | 'real' | 'blob' | 'count' | 'sum'
	| 'avg' | 'min' | 'max' | 'coalesce' | 'cast' | 'declare' | 'go' | 'autoincrement' | 'auto_increment') -> type(KEYWORD);

Identifier : ([a-z_@] [a-z_0-9$@]* | '"' ~'"'* '"' | '`' ~'`'* '`' | '[' ~[\]\r\n]* ']') -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9]+;
