lexer grammar MumpsLexer;

options { caseInsensitive = true; }

tokens {
	PRAGMA, STRING, LITERAL, PUNCTUATION, KEYWORD, IDENTIFIER, WS, NEWLINE, COMMENT, ERROR
}

@members {
	private static final java.util.Set<String> COMMANDS = java.util.Set.of("break", "b", "close", "c", "do", "d",
			"else", "e", "for", "f", "goto", "g", "halt", "h", "hang", "if", "i", "job", "j", "kill", "k", "lock", "l",
			"merge", "m", "new", "n", "open", "o", "quit", "q", "read", "r", "set", "s", "tcommit", "tc", "trestart",
			"tre", "trollback", "tro", "tstart", "ts", "use", "u", "view", "v", "write", "w", "xecute", "x");

	private int classify(int otherwise) {
		if (_tokenStartCharPositionInLine == 0) {
			return PRAGMA;
		}
		int next = _input.LA(1);
		boolean commandEnd = next == ' ' || next == ':' || next == '\t' || next == '\r' || next == '\n' || next == EOF;
		return commandEnd && COMMANDS.contains(getText().toLowerCase()) ? KEYWORD : otherwise;
	}
}

Comment : ';' ~[\r\n]* -> type(COMMENT);
StringLit : '"' (~["\r\n] | '""')* '"' -> type(STRING);
Number : ([0-9]+ ('.' [0-9]+)? | '.' [0-9]+) ('e' [+\-]? [0-9]+)? {setType(_tokenStartCharPositionInLine == 0 ? PRAGMA : LITERAL);};
Intrinsic : '$' '$'? [a-z]+ -> type(KEYWORD);
Identifier : '^'? ('%' | [a-z]) [a-z0-9]* {setType(classify(IDENTIFIER));};
Punctuation : [(){}[\];,.=<>!~?:+\-*/&|^%@#$\\_'] -> type(PUNCTUATION);

Ws : [ \t\f]+ -> type(WS);
Newline : ('\r'? '\n' | '\r') -> type(NEWLINE);
Error : . -> type(ERROR);
