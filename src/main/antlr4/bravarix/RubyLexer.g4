lexer grammar RubyLexer;

tokens {
	STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT_LINE, COMMENT_BLOCK, ERROR
}

BlockComment : '=begin' .*? ('\n=end' ~[\r\n]* | EOF) {_tokenStartCharPositionInLine == 0}? -> type(COMMENT_BLOCK);
LineComment : '#' ~[\r\n]* -> type(COMMENT_LINE);

StringLit : ('"' (~["\\] | '\\' .)* '"' | '\'' (~['\\] | '\\' .)* '\'' | '`' (~[`\\] | '\\' .)* '`') -> type(STRING);
PercentString : '%' [qQwWiIx]? ('(' ~')'* ')' | '[' ~']'* ']' | '{' ~'}'* '}' | '|' ~'|'* '|') -> type(STRING);

Symbol : ':' ([a-zA-Z_] [a-zA-Z_0-9]* [?!=]? | '"' (~["\\] | '\\' .)* '"') -> type(LITERAL);
Constant : ('true' | 'false' | 'nil') -> type(LITERAL);
Number : ((Digits ('.' Digits)? ([eE] [+\-]? Digits)? | '0' [xXoObB] [0-9a-fA-F_]+) | '?' [a-zA-Z]) -> type(LITERAL);

Keyword : ('BEGIN' | 'END' | 'alias' | 'and' | 'begin' | 'break' | 'case' | 'class' | 'def' | 'defined?' | 'do'
	| 'else' | 'elsif' | 'end' | 'ensure' | 'for' | 'if' | 'in' | 'module' | 'next' | 'not' | 'or' | 'redo'
	| 'rescue' | 'retry' | 'return' | 'self' | 'super' | 'then' | 'undef' | 'unless' | 'until' | 'when' | 'while'
	| 'yield' | 'require' | 'require_relative' | 'include' | 'extend' | 'attr_reader' | 'attr_writer'
	| 'attr_accessor' | 'private' | 'protected' | 'public' | 'raise' | 'lambda' | 'proc' | 'puts') -> type(KEYWORD);

Identifier : ('@' '@'? | '$')? Letter (Letter | [0-9])* [?!]? -> type(IDENTIFIER);
GlobalVar : '$' [!@&`'+~=/\\,;.<>_*$?:"0-9] -> type(IDENTIFIER);
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);

fragment Digits : [0-9] [0-9_]*;
fragment Letter : [a-zA-Z_] | ~[\u0000-\u007F\uD800-\uDBFF] | [\uD800-\uDBFF] [\uDC00-\uDFFF];
