lexer grammar Vhdl93Lexer;

options { caseInsensitive = true; }

tokens {
	STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

LineComment : '--' ~[\r\n]* -> type(COMMENT_LINE);
BlockComment : '/*' .*? ('*/' | EOF) -> type(COMMENT_BLOCK);

StringLit : '"' (~["\r\n] | '""')* '"' -> type(STRING);
BitString : [box] '"' [0-9a-f_]* '"' -> type(LITERAL);
CharLit : '\'' . '\'' -> type(LITERAL);
Number : (Digits ('.' Digits)? ('e' [+\-]? Digits)? | Digits '#' [0-9a-f_.]+ '#' ('e' [+\-]? Digits)?) -> type(LITERAL);

Keyword : ('abs' | 'access' | 'after' | 'alias' | 'all' | 'and' | 'architecture' | 'array' | 'assert' | 'attribute'
	| 'begin' | 'block' | 'body' | 'buffer' | 'bus' | 'case' | 'component' | 'configuration' | 'constant'
	| 'disconnect' | 'downto' | 'else' | 'elsif' | 'end' | 'entity' | 'exit' | 'file' | 'for' | 'function'
	| 'generate' | 'generic' | 'group' | 'guarded' | 'if' | 'impure' | 'in' | 'inertial' | 'inout' | 'is'
	| 'label' | 'library' | 'linkage' | 'literal' | 'loop' | 'map' | 'mod' | 'nand' | 'new' | 'next' | 'nor'
	| 'not' | 'null' | 'of' | 'on' | 'open' | 'or' | 'others' | 'out' | 'package' | 'port' | 'postponed'
	| 'procedure' | 'process' | 'pure' | 'range' | 'record' | 'register' | 'reject' | 'rem' | 'report' | 'return'
	| 'rol' | 'ror' | 'select' | 'severity' | 'signal' | 'shared' | 'sla' | 'sll' | 'sra' | 'srl' | 'subtype'
	| 'then' | 'to' | 'transport' | 'type' | 'unaffected' | 'units' | 'until' | 'use' | 'variable' | 'wait'
	| 'when' | 'while' | 'with' | 'xnor' | 'xor') -> type(KEYWORD);

Identifier : ([a-z] [a-z_0-9]* | '\\' ~[\\\r\n]+ '\\') -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$'] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
